/*
 * Models a user profile as read from and written to Firebase. The @Exclude map methods project
 * different subsets for different payloads: the full profile, a follower entry, and compact sender
 * or poster objects. The Parcelable form carries only profile_pic, object_id and user_name, so any
 * other field comes back at its default after unparcelling. setUserAfterUpdate and
 * setUserFromFollower copy values in place and skip missing ones.
 */
package zenrilix.app.com.zenrilix.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class User implements Parcelable {

    public String user_name;
    public String email;
    public String fb_id;
    public String google_id;
    public String object_id;
    public String profile_pic;
    public String full_name;
    public String gender;
    public String caption;
    /**
     * Local-only flag, excluded from Firebase; setUserAfterUpdate sets it.
     */
    @Exclude
    public boolean isUpdated = false;
    public boolean need_fb_link;

    public String like_message = "";

    public boolean isMaster;


    /**
     * Excluded from Firebase field mapping, but toMap still adds it when it is non-empty.
     */
    @Exclude
    public String age_range;

    public User() {

    }


    /**
     * Reads in the same order writeToParcel writes: profile_pic, object_id, user_name.
     */
    public User(Parcel in) {
        this.profile_pic = in.readString();
        this.object_id = in.readString();
        this.user_name = in.readString();

    }

    public User(String user_name, String email, String object_id, String profile_pic) {

        this.user_name = user_name;
        this.email = email;
        this.object_id = object_id;
        this.profile_pic = profile_pic;
    }

    public User(String user_name, boolean need_fb_link, String email, String object_id, String age_range, String full_name, String fb_id, String profile_pic, String gender, String caption, boolean isMaster, String like_message, int type) {

        this.user_name = user_name;
        this.need_fb_link = need_fb_link;
        this.email = email;
        this.object_id = object_id;
        this.age_range = age_range;
        this.full_name = full_name;
        // type 0 stores the id as facebook id, type 2 as google id
        if (type == 0) {
            this.fb_id = fb_id;
        } else if (type == 2) {
            this.google_id = fb_id;
        }
        this.like_message = like_message;
        this.isMaster = isMaster;
        this.profile_pic = profile_pic;
        this.gender = gender;
        this.caption = caption;
    }

    public User(String object_id, String user_name, String profile_pic) {
        this.object_id = object_id;
        this.user_name = user_name;
        this.profile_pic = profile_pic;
    }

    @Exclude
    public void setUserFromFollower(Followers follower) {
        this.object_id = follower.object_id;
        this.user_name = follower.user_name;
        // A null picture on the follower keeps the current profile_pic.
        if (follower.profile_pic != null)
            this.profile_pic = follower.profile_pic;
    }

    @Exclude
    public void setUserAfterUpdate(String profile_pic, String user_name, String like_message) {
        // The flag is set even when no argument changes anything.
        this.isUpdated = true;
        if (user_name != null) {
            // A null, empty or unchanged name leaves user_name as it is; the same rule applies to
            // profile_pic below.
            if (!user_name.isEmpty() && !user_name.equals(this.user_name))
                this.user_name = user_name;
        }

        if (profile_pic != null) {
            if (!profile_pic.isEmpty() && !profile_pic.equals(this.profile_pic))
                this.profile_pic = profile_pic;
        }

        // An empty or null like_message keeps the current one.
        if (!TextUtils.isEmpty(like_message)) this.like_message = like_message;
    }

    @Exclude
    public Map<String, Object> toFollowerMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("user_name", user_name);
        // profile_pic is added only when non-empty, here and in the other projections.
        if (!TextUtils.isEmpty(profile_pic)) result.put("profile_pic", profile_pic);

        return result;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        // Apart from age_range and profile_pic, every key is written even when its value is null.
        result.put("user_name", user_name);
        result.put("email", email);
        result.put("object_id", object_id);
        if (!TextUtils.isEmpty(age_range)) result.put("age_range", age_range);
        result.put("full_name", full_name);
        result.put("fb_id", fb_id);
        result.put("google_id", google_id);
        if (!TextUtils.isEmpty(profile_pic)) result.put("profile_pic", profile_pic);
        result.put("gender", gender);
        result.put("caption", caption);
        return result;
    }

    @Exclude
    public Map<String, Object> postsUserToMap() {
        HashMap<String, Object> result = new HashMap<>();
        // Same three keys as whoSent: object_id, user_name and an optional profile_pic.
        result.put("object_id", object_id);
        result.put("user_name", user_name);
        if (!TextUtils.isEmpty(profile_pic)) result.put("profile_pic", profile_pic);
        return result;
    }

    @Exclude
    public Map<String, Object> whoSent() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("user_name", user_name);
        if (!TextUtils.isEmpty(profile_pic)) result.put("profile_pic", profile_pic);
        result.put("object_id", object_id);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these three fields cross the parcel boundary.
        dest.writeString(this.profile_pic);
        dest.writeString(this.object_id);
        dest.writeString(this.user_name);

    }


    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

}
