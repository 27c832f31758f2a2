/*
 * Tracks one like toggle's liked state and count, and mirrors them onto an icon button, a count
 * label and an optional separator view. setContext has to run before setLike or isUserLiked shows
 * the liked icon, because it fills the drawable id kept in color. setAmountOfLikes seeds the
 * count, changeNumOfLikes moves it by one, and setLike then redraws the icon and label from the
 * new count. setTransparent, or the flag passed to isUserLiked, picks which drawable the unliked
 * state uses.
 */
package zenrilix.app.com.zenrilix.entities;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class LikeButton {

    private boolean isLike = false;
    private long numOfLikes = 0;
    private boolean isTransparent = false;
    /**
     * Public so callers can attach a divider directly; setSeperator skips it while it is null.
     */
    public View seperator = null;
    /**
     * Holds a drawable resource id, not a colour value; it is passed straight to
     * ContextCompat.getDrawable.
     */
    private int color;

    //UI
    private FontableTextView likesTextView;
    private ImageButton likeIcon;

    public LikeButton(FontableTextView likesText, ImageButton icon) {
        this.likesTextView = likesText;
        this.likeIcon = icon;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    public long getNumOfLikes() {
        return numOfLikes;
    }

    /**
     * Only changes the stored count; nothing on screen changes until the next setLike call.
     */
    public void changeNumOfLikes(boolean addPraise) {
        if (addPraise) {
            this.numOfLikes++;
        } else {
            this.numOfLikes--;
        }
    }

    private void setSeperator( boolean visible) {
        if (seperator != null) {
            if ( visible) {
                seperator.setVisibility(View.VISIBLE);
            } else {
                seperator.setVisibility(View.GONE);
            }
        }
    }

    public void setTransparent( boolean transparent) {
        isTransparent = transparent;
    }

    public void setContext( Context context) {
        color = ZenrilixUtils.getLikeIcon(context);
    }

    /**
     * Expects the count to be updated first. Example: changeNumOfLikes(true) takes 0 to 1, then
     * setLike(true, ctx) shows the separator and label with "1 like"; unliking from 1 to 0 hides
     * the label.
     */
    public void setLike( boolean isLike, Context context) {

        if (isLike) {
            this.isLike = true;
            if (likeIcon != null) {
                likeIcon.setImageDrawable(ContextCompat.getDrawable(context,  color));
            }

            // A count of exactly 1 after liking means this is the first like, so the label and
            // separator that were hidden at zero are shown.
            if( numOfLikes == 1) {
                setSeperator( true);
                likesTextView.setVisibility(View.VISIBLE);
                setLikeText( numOfLikes);
            }
        } else {
            this.isLike = false;
            if (likeIcon != null) {
                setUnpressedIcon(context);
            }
            if (numOfLikes == 0) {
                likesTextView.setVisibility(View.GONE);
            }
        }

        // Redraws the label for any positive count, e.g. 5 gives "5 likes".
        if (this.likesTextView != null) {
            if (numOfLikes > 0) {
                setLikeText( numOfLikes);
            } else {
                likesTextView.setVisibility(View.GONE);
            }
        }
    }

    private void setUnpressedIcon(Context context) {
        if (isTransparent) {
            this.likeIcon.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.empty_like));

        } else {
            this.likeIcon.setImageDrawable(ContextCompat
                    .getDrawable(context, R.drawable.like_unpressed_black_border));
        }
    }

    /**
     * Sets only the icon state when binding existing data; the count and label are left alone.
     */
    public void isUserLiked( boolean isLike, Context context, boolean transparent) {
        isTransparent = transparent;
        this.likeIcon.setVisibility(View.VISIBLE);
        if (isLike) {
            this.likeIcon.setImageDrawable(ContextCompat.getDrawable(context,
                    color));
            this.isLike = isLike;
        } else {
            setUnpressedIcon(context);
            this.isLike = isLike;
        }
    }

    /**
     * The parameter picks singular or plural, while the printed number comes from the field; every
     * caller passes the field, so they agree: 1 gives "1 like", 2 gives "2 likes".
     */
    private void setLikeText( long numOfLikes) {
        if (numOfLikes == 1) {
            this.likesTextView.setText(
                    String.valueOf(this.numOfLikes) + " like");
        } else {
            this.likesTextView.setText(
                    String.valueOf(this.numOfLikes) + " likes");
        }
    }

    /**
     * For zero or a negative value the stored count keeps its previous value and only the label is
     * hidden.
     */
    public void setAmountOfLikes( long likes) {
        if( likes > 0){
            setSeperator( true);
            likesTextView.setVisibility(View.VISIBLE);
            this.numOfLikes = likes;
            setLikeText( this.numOfLikes);
        } else {
            likesTextView.setVisibility(View.GONE);
        }
    }

}
