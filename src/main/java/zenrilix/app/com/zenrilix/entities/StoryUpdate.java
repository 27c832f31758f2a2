/*
 * Holds a story entry pointing at an album and its creator, read from Firebase and passed between
 * Android components as a Parcelable. The parcel carries created_at, album, story_id and creator
 * in that order. setAlbumCover fills in a missing album cover, first from the stored cover photo
 * and then from the album's first post.
 */
package zenrilix.app.com.zenrilix.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Map;

import zenrilix.app.com.zenrilix.listeneres.GetPostCallListener;
import zenrilix.app.com.zenrilix.listeneres.GetStringListener;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;

@IgnoreExtraProperties
public class StoryUpdate implements Parcelable {

    public long created_at;
    public Album album;
    public String story_id;
    public User creator;

    @Exclude
    public Album getAlbum(){
        if(NullUtils.checkAlbum(album))return album;
        return null;
    }

    public StoryUpdate() {
    }

    @Exclude
    public void setAlbumCover() {
        if (NullUtils.checkAlbum(album)) {
            if (TextUtils.isEmpty(album.cover_photo)) {
                // The cover is written from the listener callbacks, not returned, so callers read
                // album.cover_photo after the callback has run.
                FirebaseUtils.getAlbumCoverPhoto(album.object_id, new GetStringListener() {
                    @Override
                    public void done(String returnString) {
                        if (!TextUtils.isEmpty(returnString)) {
                            album.cover_photo = returnString;
                        } else {
                            // no cover photo stored, fall back to the album's first post
                            FirebaseUtils.getFirstAlbumPost(album.object_id, new GetPostCallListener() {
                                @Override
                                public void done(Posts post) {
                                    if (NullUtils.checkPosts(post)) {
                                        // If both the stored cover and the first post's picture
                                        // are missing, cover_photo stays empty.
                                        album.cover_photo = post.pic;
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Keeps created_at, story_id, album and creator from its arguments.
     */
    public StoryUpdate(long created_at, Map<String, String> extras, Posts post, String story_id, Map<String, Long> seen, Album album, User creator) {
        this.created_at = created_at;
        this.story_id = story_id;
        this.album = album;
        this.creator = creator;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor below, or fields
        // will be read into the wrong slots.
        dest.writeLong(this.created_at);
        dest.writeParcelable(this.album, flags);
        dest.writeString(this.story_id);
        dest.writeParcelable(this.creator, flags);
    }

    public StoryUpdate(Parcel in) {
        this.created_at = in.readLong();
        this.album = in.readParcelable(Album.class.getClassLoader());
        this.story_id = in.readString();
        this.creator = in.readParcelable(User.class.getClassLoader());
    }

    public static final Parcelable.Creator<StoryUpdate> CREATOR = new Parcelable.Creator<StoryUpdate>() {
        @Override
        public StoryUpdate createFromParcel(Parcel source) {
            return new StoryUpdate(source);
        }

        @Override
        public StoryUpdate[] newArray(int size) {
            return new StoryUpdate[size];
        }
    };
}
