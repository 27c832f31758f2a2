/*
 * Notification record read from and written to Firebase, which can also be passed between Android
 * components as a Parcelable. toNotificationDictionary builds the payload for the database,
 * nesting only the parts that are set through each part's own map method and letting the server
 * fill the timestamp. toMap gives a flatter map holding the objects themselves. writeToParcel and
 * the Parcel constructor have to keep the same field order.
 */
package zenrilix.app.com.zenrilix.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Stored keys with no matching field are dropped when reading instead of failing.
 */
@IgnoreExtraProperties
public class Notification implements Parcelable {
    public Album album;
    public Posts post;
    public String type;
    public User who_sent;
    public long created_at;
    public User user;
    public Comment comment;
    public String pic;
    public String message;
    public String url;

    /**
     * No-argument constructor that Firebase uses to build instances when reading data.
     */
    public Notification() {
    }

    /**
     * Leaves comment null; the other constructor leaves album null instead.
     */
    public Notification(Album album, Posts post, String type, User who_sent, long createdAt, User user) {
        this.album = album;
        this.post = post;
        this.type = type;
        this.who_sent = who_sent;
        this.user = user;
        this.created_at = createdAt;
    }

    public Notification(Posts post, String type, User who_sent, Comment comment, long createdAt, User user) {
        this.comment = comment;
        this.post = post;
        this.type = type;
        this.who_sent = who_sent;
        this.created_at = createdAt;
        this.user = user;
    }

    /**
     * Exclude stops Firebase from treating this method as a property; user, comment, pic, message
     * and url are not included.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("album", album);
        result.put("post", post);
        result.put("type", type);
        result.put("who_sent", who_sent);
        result.put("created_at", created_at);

        return result;
    }

    @Exclude
    public Map<String, Object> toNotificationDictionary() {
        HashMap<String, Object> notifDictionary = new HashMap<>();
        // Optional parts are added only when present, so absent parts produce no key at all.
        if( comment != null) {
            notifDictionary.put("comment", comment.toNotificationMap());
        }
        if (album != null) {
            notifDictionary.put("album", album.AlbumDictionaryToMap());
        }
        if( post != null) {
            notifDictionary.put("post", post.postForNotifications());
            // The post's author goes under "user"; the notification's own user field is not
            // written here.
            if( post.user != null) {
                notifDictionary.put("user", post.user.postsUserToMap());
            }
        }
        if( !TextUtils.isEmpty( message)) {
            notifDictionary.put("message", message);
        }
        if( !TextUtils.isEmpty( pic)) {
            notifDictionary.put("pic", pic);
        }
        notifDictionary.put("type", type);
        // who_sent is dereferenced, so it has to be set before this is called.
        notifDictionary.put("who_sent", who_sent.whoSent());
        // ServerValue.TIMESTAMP is a placeholder the server replaces with its own time, so the
        // created_at field is ignored here.
        notifDictionary.put("created_at", ServerValue.TIMESTAMP);
        return notifDictionary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the reads in the Parcel constructor exactly, or fields land in the
     * wrong members.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.album, flags);
        dest.writeParcelable(this.post, flags);
        dest.writeParcelable(this.comment, flags);
        dest.writeString(this.type);
        dest.writeParcelable(this.who_sent, flags);
        dest.writeLong(this.created_at);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.pic);
        dest.writeString(this.message);
        dest.writeString(this.url);
    }

    public Notification(Parcel in) {
        this.album = in.readParcelable(Album.class.getClassLoader());
        this.post = in.readParcelable(Posts.class.getClassLoader());
        this.comment = in.readParcelable(Comment.class.getClassLoader());
        this.type = in.readString();
        this.who_sent = in.readParcelable(User.class.getClassLoader());
        this.created_at = in.readLong();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.pic = in.readString();
        this.message = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel source) {
            return new Notification(source);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
