/*
 * Drives a follow/unfollow button for one target user. `initButton` registers a follower listener
 * through `UserInteractionLogic`. Its `isUserFollows` answer stores the state, decides visibility
 * and calls `changeButton`. `changeButton` paints either a large text button on a
 * `GradientDrawable` background or a small icon-only background. `onFollowerClick` then toggles
 * the state through the same logic object, so `initButton` must have run with a user first.
 */
package zenrilix.app.com.zenrilix.entities;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.fireBase.UserInteractionLogic;
import zenrilix.app.com.zenrilix.listeneres.PostInteractionListener;
import zenrilix.app.com.zenrilix.utils.FontUtils;

public class FollowButton {
    private User userToFollow;
    private FrameLayout follow_button;
    private FontableTextView follow_button_text;
    private UserInteractionLogic logic;
    private boolean isFollows;
    private Context context;
    /**
     * When true, the button stays visible even while the user is already followed.
     */
    private boolean showFollows = false;
    /**
     * Set once the first follow state arrives; callers use `getInit` to repaint from `isFollows`
     * instead of registering again.
     */
    private boolean isInit = false;
    /**
     * Selects the icon-only style in `changeButton`.
     */
    private boolean isSmall = false;

    /**
     * Takes the context from the layout; `initButton()` must still be called to start the lookup.
     */
    public FollowButton(FrameLayout follow_button, FontableTextView follow_button_text, User userToFollow) {
        this.follow_button = follow_button;
        this.follow_button_text = follow_button_text;
        this.userToFollow = userToFollow;
        this.context = follow_button.getContext();
    }
    /**
     * Leaves `userToFollow` and `context` null until `initButton(User, Context)` supplies them.
     */
    public FollowButton(FrameLayout follow_button, FontableTextView follow_button_text, boolean showFollows, boolean isSmall) {
        this.follow_button = follow_button;
        this.follow_button_text = follow_button_text;
        this.showFollows = showFollows;
        this.isSmall = isSmall;
    }
    public boolean getInit(){
        return isInit;
    }
    /**
     * Keeps the button hidden until the follow state is known.
     */
    public void initButton(User userToFollow, Context context) {
        this.userToFollow = userToFollow;
        this.context = context;
        showButton(false);
        initButton();
    }

    /**
     * Does nothing without a user. The listener ignores the like callbacks and handles only
     * `isUserFollows`.
     */
    public void initButton() {
        if (userToFollow != null) {
            logic = new UserInteractionLogic(new PostInteractionListener() {
                @Override
                public void setAmountOflikes(long amount) {

                }

                @Override
                public void isUserLiked(boolean isUserLiked) {

                }

                @Override
                public void isUserFollows(boolean isFollows) {
                    FollowButton.this.isFollows = isFollows;
                    // Shown when not following, or when `showFollows` asks for it even for
                    // followed users.
                    if (!isFollows || showFollows) {
                        showButton(true);
                    }
                    changeButton(isFollows, context);
                    isInit = true;
                }
            });
            logic.setFollowerListener(userToFollow.object_id);
        }
    }

    public void showButton(boolean yes) {
        if (!yes) {
            follow_button.setVisibility(View.GONE);
        } else {
            follow_button.setVisibility(View.VISIBLE);
        }
    }

    public User getUser() {
        return userToFollow;
    }

    public boolean getIsUserFollows() {
        return isFollows;
    }

    public void setIsUserFollows(boolean isFollowing) {
        isFollows = isFollowing;
    }

    public void changeButton(boolean isFollows, Context context) {
        this.isFollows = isFollows;
        if (!isSmall) {
            follow_button_text.setVisibility(View.VISIBLE);
            // `mutate` gives this view its own drawable state, so recoloring does not change other
            // views sharing the same background. The cast requires the background to be a
            // `GradientDrawable`.
            GradientDrawable tempDrawable = (GradientDrawable) follow_button.getBackground().mutate();
            if (isFollows) {

                follow_button_text.setText(context.getResources().getString(R.string.following));
                follow_button_text.setTextColor(FontUtils.getColor(R.color.light_text_color, context));
                tempDrawable.setColor(FontUtils.getColor(R.color.colorAccent, context));

            } else {
                follow_button_text.setText(context.getResources().getString(R.string.follow));
                // Not following: 2-pixel accent outline, transparent fill and accent text. The
                // following branch instead uses a solid accent fill with light text.
                tempDrawable.setStroke(2, FontUtils.getColor(R.color.colorAccent, context));
                tempDrawable.setColor(FontUtils.getColor(R.color.transparent, context));
                follow_button_text.setTextColor(FontUtils.getColor(R.color.colorAccent, context));

            }
        } else {
            follow_button_text.setVisibility(View.GONE);
            if (isFollows) {
                follow_button.setBackground(ContextCompat.getDrawable(context, R.drawable.following_small));

            } else {
                follow_button.setBackground(ContextCompat.getDrawable(context, R.drawable.follow_small));

            }
        }
    }

    /**
     * Optimistic toggle using the logic object built in `initButton`, so it needs a prior
     * `initButton` with a user.
     */
    public void onFollowerClick() {
        if (getIsUserFollows()) {
            logic.removeFollower(userToFollow);
            changeButton(false, context);
        } else {
            logic.addFollower(userToFollow);
            changeButton(true, context);

        }

    }
}
