/*
 * Lightweight user row for lists, parcelled as user_name, profile_pic, object_id and type in that
 * order. `type` takes one of USER_TYPE, INVITE_TYPE or CREATOR_TYPE. setUser turns the row back
 * into a User with the same id, name and picture.
 */
package zenrilix.app.com.zenrilix.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class UserItem implements Parcelable {

    /**
     * Defaults to empty strings, so the no-argument constructor yields empty values rather than
     * nulls.
     */
    public String user_name = "";
    public String profile_pic = "";
    public int type;
    public String object_id = "";

    public static final int INVITE_TYPE = 1;
    public static final int CREATOR_TYPE = 2;
    public static final int USER_TYPE = 0;

    public UserItem() {

    }

    public UserItem(Parcel in) {
        this.user_name = in.readString();
        this.profile_pic = in.readString();
        this.object_id = in.readString();
        this.type = in.readInt();
    }

    /**
     * `type` keeps its default of 0, which is USER_TYPE.
     */
    public UserItem(String user_name, String profile_pic, String object_id) {
        this.user_name = user_name;
        this.profile_pic = profile_pic;
        this.object_id = object_id;
    }


    /**
     * Builds a new User from the id, name and picture; `type` is not carried over.
     */
    public User setUser() {
        User user = new User();
        user.object_id = this.object_id;
        user.user_name = this.user_name;
        user.profile_pic = this.profile_pic;

        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the Parcel constructor reads.
        dest.writeString(this.user_name);
        dest.writeString(this.profile_pic);
        dest.writeString(this.object_id);
        dest.writeInt(this.type);
    }

    public static final Parcelable.Creator<UserItem> CREATOR = new Parcelable.Creator<UserItem>() {
        @Override
        public UserItem createFromParcel(Parcel source) {
            return new UserItem(source);
        }

        @Override
        public UserItem[] newArray(int size) {
            return new UserItem[size];
        }
    };
}
