/*
 * A comment on a post, with its author as a nested User, mapped to Firebase and parceled between
 * Android components. toMap builds the full record for writing. toNotificationMap carries only the
 * comment's id and text.
 */
package zenrilix.app.com.zenrilix.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Comment implements Parcelable{

    public String object_id;
    public String post_id;
    public String text;
    public User user;
    public long created_at;
    /**
     * Excluded from the database and not parceled, so it is false after unparceling.
     */
    @Exclude
    public boolean isSaving = false;

    public Comment(){
        //empty
    }

    public Comment(String object_id,String post_id, String text, User user, long created_at) {
        this.object_id = object_id;
        this.post_id = post_id;
        this.text = text;
        this.user = user;
        this.created_at = created_at;
    }

    /**
     * Reads object_id, post_id, text, created_at, then user; writeToParcel must keep this same
     * order.
     */
    public Comment(Parcel in) {
        object_id = in.readString();
        post_id = in.readString();
        text = in.readString();
        created_at = in.readLong();
        user = in.readParcelable(User.class.getClassLoader());
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(object_id);
        dest.writeString(post_id);
        dest.writeString(text);
        dest.writeLong(created_at);
        dest.writeParcelable(user, flags);
    }

    /**
     * user must be non-null because postsUserToMap is called on it. created_at is written as the
     * locally held long, not as a server timestamp.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("object_id", object_id);
        result.put("post_id", post_id);
        result.put("text", text);
        result.put("user", user.postsUserToMap());
        result.put("created_at", created_at);
        return result;
    }

    /**
     * Only object_id and text go into this map; post, user and time are left out.
     */
    @Exclude
    public Map<String, Object> toNotificationMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("object_id", object_id);
        result.put("text", text);
        return result;
    }
}
