/*
 * Holds one entry of an invite list: a user, a ranking, selection and membership flags, a string
 * group in `type` and an int row kind in `itemType`.
 */
package zenrilix.app.com.zenrilix.entities;

public class UserToInvite {
    /**
     * Holds one of the group constants below, or "" when no group is set.
     */
    public String type = "";
    public long rank;
    public boolean isSelected = false;
    public boolean isInAlbum = false;
    public boolean isInit = false;

    public User user;
    public String user_id;
    public static final String FRIENDS_TYPE = "friends";
    public static final String FOLLOWING_TYPE = "following";
    public static final String FREQUENTLY_TYPE = "frequently";
    public static final String FOLLOWER_TYPE = "follower";
    /**
     * Row kind taken from the int constants below.
     */
    public int itemType;
    public final static int SOCIAL_NETWORKS_TYPE = 0;
    public final static int USER_TYPE = 1;
    public static final int EMPTY_TYPE = 2;
    public static final int USER_SECTION_TYPE = 3;
    public static final int LOADER_TYPE = 4;

}
