/*
 * Holds one row of a search list. `type` picks a section header, a user row, an empty-state row or
 * a load-more row from the int constants. User rows also hold a User and a FollowButton that
 * initFollowButton sets up. The user, the button and the context must all be set before that call.
 */
package zenrilix.app.com.zenrilix.entities;

import android.content.Context;

import zenrilix.app.com.zenrilix.ZenrilixApplication;

public class SearchItem {

    private User user;
    private int type;
    private FollowButton followButton;
    private Context context;
    private boolean isFollow = false;
    private String fbId;
    /**
     * Row-kind values for `type`; each row kind needs a distinct value.
     */
    public static final int BEST_SECTION = 0;
    public static final int FB_SECTION = 1;
    public static final int NOT_CONNECTED_TO_FB = 3;
    public static final int NOW_CONNECTED = 2;
    public static final int FB_USER = 4;
    public static final int BEST_USER = 5;
    public static final int NO_FB_USERS = 6;
    public static final int LOAD_MORE_TYPE = 7;

    public SearchItem(int type) {
        this.type = type;
    }

    public void setFollowButton(FollowButton followButton) {
        this.followButton = followButton;
    }

    public FollowButton getFollowButton() {
        return followButton;
    }

    public void initFollowButton() {
        // The signed-in user's own row hides the button. Otherwise a button that was already set
        // up is re-rendered from its cached follow state, and a new button is set up from the
        // row's user.
        if (user.object_id.equals(ZenrilixApplication.currentUser.getUid())) {
            followButton.showButton(false);
        } else {
            if (followButton.getInit()) {
                followButton.changeButton(followButton.getIsUserFollows(), context);
            } else {
                followButton.initButton(user, context);
            }
        }
    }


    public void setContext(Context context) {
        this.context = context;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
