/*
 * Post record used both for Firebase Realtime Database mapping and for passing between Android
 * components as a Parcel. Public fields without @Exclude are read and written by Firebase's
 * reflection, while @Exclude fields hold local state such as decoded images, crop data and the
 * comment count. toMap builds the full write payload and postForNotifications a smaller one
 * without album or user. updateCreatedAt and updateCommentsNum fill their fields asynchronously
 * from Firebase callbacks.
 */
package zenrilix.app.com.zenrilix.entities;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

import zenrilix.app.com.zenrilix.listeneres.LongListener;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;

/**
 * Keys in the database with no matching field are ignored when reading, instead of failing the
 * mapping.
 */
@IgnoreExtraProperties
public class Posts implements Parcelable {
    public User user;
    public String object_id;
    public long created_at;
    public float image_ratio = 1.0f;
    public boolean isCoverPhoto = false;
    public String caption;
    public String pic;
    public String thumbnail;

    @Exclude
    public boolean isGif;

    @Exclude
    public GifDrawable uri;

    @Exclude
    public Bitmap bitmap;

    @Exclude
    public boolean picFromCamera = false;

    @Exclude
    public float size;

    @Exclude
    public Rect rect;

    @Exclude
    public int orientation = 0;


    public Album album;
    public String fileName = "";

    @Exclude
    public String originalPicPath;

    /**
     * Stays -1 until updateCommentsNum's callback stores the real count and sets isUpdateComments.
     */
    @Exclude
    public long numOfComments = -1;

    @Exclude
    public boolean isUpdateComments = false;


    /**
     * Firebase needs a no-argument constructor to build instances when reading.
     */
    public Posts(){}

    /**
     * Sets the image ratio but leaves created_at at 0, so toMap will send a server timestamp.
     */
    public Posts(String caption, String object_id, String pic, String thumbnail, Album album, float image_ratio, User user) {
        this.caption = caption;
        this.object_id = object_id;
        this.pic = pic;
        this.thumbnail = thumbnail;
        this.album = album;
        this.user = user;
        this.image_ratio = image_ratio;
    }

    /**
     * Sets created_at but leaves image_ratio at its 1.0 default.
     */
    public Posts(String caption, String object_id, String pic, String thumbnail, Album album, User user, long created_at) {
        this.caption = caption;
        this.object_id = object_id;
        this.pic = pic;
        this.thumbnail = thumbnail;
        this.album = album;
        this.user = user;
        this.created_at = created_at;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; isGif, uri, bitmap, size,
     * picFromCamera and the comment fields are not parcelled and come back as their defaults.
     */
    public Posts(Parcel in) {
        caption = in.readString();
        album = in.readParcelable(Album.class.getClassLoader());
        object_id = in.readString();
        pic = in.readString();
        thumbnail = in.readString();
        user = in.readParcelable(User.class.getClassLoader());
        created_at = in.readLong();
        image_ratio = in.readFloat();
        fileName = in.readString();
        isCoverPhoto = in.readByte() != 0;
        originalPicPath = in.readString();
        rect = in.readParcelable(Rect.class.getClassLoader());
        orientation = in.readInt();
    }

    public static final Creator<Posts> CREATOR = new Creator<Posts>() {
        @Override
        public Posts createFromParcel(Parcel in) {
            return new Posts(in);
        }

        @Override
        public Posts[] newArray(int size) {
            return new Posts[size];
        }
    };

    /**
     * The new time arrives later through the callback, so a caller reading created_at right after
     * this call still sees the old value.
     */
    @Exclude
    public void updateCreatedAt() {
        FirebaseUtils.getPostCreatedAt(object_id, new LongListener() {
            @Override
            public void done(long time) {
                created_at = time;
            }
        });
    }

    @Exclude
    public void updateCommentsNum() {
        FirebaseUtils.getCommentsCounter(object_id, new LongListener() {
            @Override
            public void done(long updatedComment) {
                isUpdateComments = true;
                numOfComments = updatedComment;
            }
        });
    }

    @Exclude
    public Map<String, Object> toMap() {

        HashMap<String, Object> result = new HashMap<>();
        if (!TextUtils.isEmpty(caption)) {
            result.put("caption", caption);
        }


        result.put("object_id", object_id);
        result.put("pic", pic);
        result.put("thumbnail", thumbnail);
        result.put("album", album.AlbumDictionaryToMap());
        result.put("user", user.postsUserToMap());

        // A positive created_at is kept, so rewriting a post keeps its original time; otherwise
        // ServerValue.TIMESTAMP is sent and the server puts in its own time.
        if ((created_at > 0)){
            result.put("created_at", created_at);
        } else {
            result.put("created_at", ServerValue.TIMESTAMP);
        }

        // updated_at is always the server time of this write.
        result.put("updated_at", ServerValue.TIMESTAMP);
        result.put("image_ratio", image_ratio);

        return result;
    }

    /**
     * created_at is written as stored, even 0, because no server timestamp is used here; a null
     * caption is left out.
     */
    @Exclude
    public Map<String, Object> postForNotifications(){

        HashMap<String, Object> result = new HashMap<>();

        result.put("object_id", object_id);
        result.put("pic", pic);
        result.put("thumbnail", thumbnail);
        result.put("image_ratio", image_ratio);

        if (caption != null) {
            result.put("caption", caption);
        }

        result.put("created_at", created_at);

        return result;

    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(caption);
        dest.writeParcelable(album, flags);
        dest.writeString(object_id);
        dest.writeString(pic);
        dest.writeString(thumbnail);
        dest.writeParcelable(user, flags);
        dest.writeLong(created_at);
        dest.writeFloat(image_ratio);
        dest.writeString(fileName);
        dest.writeByte((byte) (isCoverPhoto ? 1 : 0));
        dest.writeString(originalPicPath);
        dest.writeParcelable(rect, flags);
        dest.writeInt(orientation);
    }
}
