package zenrilix.app.com.zenrilix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.NewAlbumPageActivity;

/**
 * Shows the app's tutorial tips: a bubble next to the view it explains, above it for Gravity.TOP
 * and below it otherwise. A tap anywhere closes the bubble and calls the step's listener. Only one
 * tip shows at a time; a request while one is showing is dropped.
 */
public class TutorialUtils {

    private static final String CREATE_TEXT = "Tap here to create a new album";
    private static final String STORY_TEXT = "Tap your picture to open the menu";
    private static final String MY_STORY_TEXT = "Your stories are kept here";
    private static final String ADD_TO_ALBUM_TEXT = "Save this album to your profile";
    private static final String STORY_CREATOR_TEXT = "Make a story from this album's photos";

    private static TutorialUtils instance;

    private PopupWindow currentTip;

    private TutorialUtils() {
    }

    public static synchronized TutorialUtils getInstance() {
        if (instance == null) {
            instance = new TutorialUtils();
        }
        return instance;
    }

    /**
     * False while another tip is on screen.
     */
    public boolean shouldShowCreate() {
        return !isShowing();
    }

    /**
     * The create-album tip. Closing it finishes the tutorial, so it is not offered again.
     */
    public void showCreateTutorial(View anchor, int gravity, MainActivity activity, final BooleanListener listener) {
        showTip(anchor, gravity, activity, CREATE_TEXT, new BooleanListener() {
            @Override
            public void done(boolean finished) {
                PreferencesUtils.finishTutorial();
                if (listener != null) {
                    listener.done(finished);
                }
            }
        });
    }

    /**
     * The first My Stories step, on the profile picture that opens the drawer. The caller records
     * the step and goes on to showMyStoryTutorial in the listener.
     */
    public void showStoryTutorial(CircleImageView anchor, int gravity, MainActivity activity, BooleanListener listener) {
        showTip(anchor, gravity, activity, STORY_TEXT, listener);
    }

    /**
     * The second My Stories step, on the drawer's My Stories row.
     */
    public void showMyStoryTutorial(LinearLayout anchor, int gravity, MainActivity activity) {
        showTip(anchor, gravity, activity, MY_STORY_TEXT, null);
    }

    /**
     * The save-album tip on the album page. It is recorded as seen when shown.
     */
    public void showAddToAlbumTutorial(ImageView anchor, int gravity, Context context) {
        if (showTip(anchor, gravity, context, ADD_TO_ALBUM_TEXT, null)) {
            PreferencesUtils.savePreferences("save_to_albums", false);
        }
    }

    /**
     * The story-creator tip on the album page's add button. It is recorded as seen when shown.
     */
    public void showStoryCreatorTutorialInAlbumPage(FloatingActionButton anchor, int gravity, NewAlbumPageActivity activity) {
        if (showTip(anchor, gravity, activity, STORY_CREATOR_TEXT, null)) {
            PreferencesUtils.savePreferences("album_page_story_tut", false);
        }
    }

    /**
     * A tip whose screen went away without closing it no longer counts: its bubble has left the
     * window.
     */
    private boolean isShowing() {
        return currentTip != null && currentTip.isShowing()
                && currentTip.getContentView().getWindowToken() != null;
    }

    /**
     * Returns false, calling nothing, when the tip cannot show: another tip is showing, the anchor
     * is not attached to a window, or its screen is going away.
     */
    private boolean showTip(final View anchor, int gravity, Context context, String text, final BooleanListener listener) {
        if (anchor == null || isShowing() || anchor.getWindowToken() == null) {
            return false;
        }
        Activity activity = findActivity(context);
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return false;
        }

        TextView bubble = new TextView(anchor.getContext());
        bubble.setText(text);
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(15);
        int padding = DeviceUtils.dpToPx(12, anchor.getContext());
        bubble.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(anchor.getContext(), R.color.colorAccent));
        background.setCornerRadius(padding);
        bubble.setBackground(background);

        final PopupWindow tip = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is what lets a touch outside the bubble close it.
        tip.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tip.setOutsideTouchable(true);
        tip.setFocusable(false);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tip.dismiss();
            }
        });
        tip.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (currentTip == tip) {
                    currentTip = null;
                }
                if (listener != null) {
                    listener.done(true);
                }
            }
        });

        bubble.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int xOffset = (anchor.getWidth() - bubble.getMeasuredWidth()) / 2;
        int yOffset = 0;
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            yOffset = -(anchor.getHeight() + bubble.getMeasuredHeight());
        }
        currentTip = tip;
        // Placed at the anchor's place in its window rather than dropped down from it: a drop-down
        // that does not fit below scrolls the anchor's list, and a list that re-attaches the anchor
        // then leaves the half-shown pop-up without layout params.
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        tip.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + xOffset, location[1] + anchor.getHeight() + yOffset);
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
