package zenrilix.app.com.zenrilix.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Summary of a user as stored under followers/&lt;uid&gt;/&lt;followerUid&gt; and
 * following/&lt;uid&gt;/&lt;followedUid&gt;. The database key is the user's id, so readers set
 * object_id from the key. Travels in Bundles as a Parcelable.
 */
@IgnoreExtraProperties
public class Followers implements Parcelable {

    public String object_id;
    public String user_name;
    public String profile_pic;
    public long invites_count;

    /**
     * Selection state of a row in the friends lists. Not stored in the database.
     */
    @Exclude
    public boolean isSelected = false;

    /**
     * Set once the user's current name and picture were fetched. Not stored in the database.
     */
    @Exclude
    public boolean isUpdated = false;

    public Followers() {
        //empty
    }

    public Followers(String user_name, String profile_pic, long invites_count) {
        this.user_name = user_name;
        this.profile_pic = profile_pic;
        this.invites_count = invites_count;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    public Followers(Parcel in) {
        object_id = in.readString();
        user_name = in.readString();
        profile_pic = in.readString();
        invites_count = in.readLong();
        isSelected = in.readByte() != 0;
        isUpdated = in.readByte() != 0;
    }

    /**
     * The stored shape of a follower entry. object_id is left out because it is the entry's key.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("user_name", user_name);
        result.put("profile_pic", profile_pic);
        result.put("invites_count", invites_count);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(object_id);
        dest.writeString(user_name);
        dest.writeString(profile_pic);
        dest.writeLong(invites_count);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isUpdated ? 1 : 0));
    }

    public static final Creator<Followers> CREATOR = new Creator<Followers>() {
        @Override
        public Followers createFromParcel(Parcel in) {
            return new Followers(in);
        }

        @Override
        public Followers[] newArray(int size) {
            return new Followers[size];
        }
    };
}
