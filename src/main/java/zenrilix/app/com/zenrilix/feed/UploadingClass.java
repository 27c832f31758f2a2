/*
 * Drives an upload status banner made of three child panels inside one FrameLayout: uploading,
 * failed, and completed (share). showLayout picks the visible panel by a type constant. It slides
 * a panel in with YoYo only when that panel was hidden, and it wires the click handlers. The
 * completed panel opens a share menu for the post's album, the failed panel asks the
 * UploadingListener to retry, and each close button slides its panel away. Dismissing a failure
 * also starts a cleanup of the saved posts table. The layout given to the constructor must contain
 * all of these child views.
 */
package zenrilix.app.com.zenrilix.feed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.database.DbFunctions;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.UploadingListener;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class UploadingClass {
    /**
     * Values for showLayout's type argument. Any other value matches no case and leaves every
     * panel as it was.
     */
    public static final int TYPE_UPLOADING = 0;
    public static final int TYPE_FAILED = 1;
    public static final int TYPE_COMPLETED = 2;
    public static final int TYPE_HIDE = 3;

    /**
     * Child panels of uploadingLayout, looked up once in the constructor; showLayout only toggles
     * their visibility and listeners.
     */
    private LinearLayout failed_item, share_item;
    private RelativeLayout upload_item;
    private FontableTextView uploadText;
    private Context context;
    private FrameLayout uploadingLayout;
    /**
     * May be null; the failed panel's click checks it before asking for a retry.
     */
    private UploadingListener callback;

    public UploadingClass(FrameLayout uploadingLayout, Context context, UploadingListener callback) {
        this.context = context;
        this.uploadingLayout = uploadingLayout;
        this.callback = callback;
        upload_item = (RelativeLayout) uploadingLayout.findViewById(R.id.upload_item);
        share_item = (LinearLayout) uploadingLayout.findViewById(R.id.share_item);
        failed_item = (LinearLayout) uploadingLayout.findViewById(R.id.failed_item);
        // Searched inside upload_item rather than the whole layout, so the text view must be a
        // descendant of that panel.
        uploadText = (FontableTextView) upload_item.findViewById(R.id.uploadingText);

    }

    /**
     * Shows the panel for type and hides the others. post is used only by the completed case, for
     * the share menu, and equal only by the failed case, as the number of failed posts. For
     * example, equal 3 gives the plural failure text containing "3", while 1, 0 or a negative
     * value gives the single-item text.
     */
    public void showLayout(int type, final Posts post, int equal) {

        switch (type) {
            case TYPE_COMPLETED: {
                // Slides in only when the share panel was hidden, so repeated completed calls
                // don't replay the animation. The uploading panel is hidden only when the slide
                // ends, so it stays on screen underneath during the slide.
                if (share_item.getVisibility() == View.GONE)
                    YoYo.with(Techniques.SlideInLeft).duration(500).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            upload_item.setVisibility(View.GONE);
                            upload_item.clearAnimation();
                            share_item.clearAnimation();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(share_item);

                // Visibility is set at once whether or not the animation runs, so the panel is
                // visible while it slides in.
                failed_item.setVisibility(View.GONE);
                share_item.setVisibility(View.VISIBLE);
                ImageView share_icon = (ImageView) share_item.findViewById(R.id.uploadingImage);
                ((ImageView) share_item.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        YoYo.with(Techniques.SlideOutUp).duration(500).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                share_item.setVisibility(View.GONE);
                                share_item.clearAnimation();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).playOn(share_item);
                    }
                });
                // Captures the post from this call; a later completed call replaces this listener
                // with one for the newer post.
                share_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hides the panel at once, without animation, before opening the share
                        // menu for the uploaded post's album.
                        share_item.setVisibility(View.GONE);
                        ZenrilixUtils.showShareMenu(context, post.album, "upload completed", false);
                    }
                });
                share_icon.setBackground(ContextCompat.getDrawable(context, R.drawable.done_icon));
                break;
            }
            case TYPE_UPLOADING: {
                // Slides in only when hidden, so calling this again to update the count doesn't
                // restart the animation.
                if (upload_item.getVisibility() == View.GONE)
                    YoYo.with(Techniques.SlideInDown).duration(500).playOn(upload_item);
                upload_item.setVisibility(View.VISIBLE);
                failed_item.setVisibility(View.GONE);
                share_item.setVisibility(View.GONE);
                // The count is read from the current user on each call, so a fresh call refreshes
                // the text.
                uploadText.setText(context.getResources().getString(R.string.uploading_text, ZenrilixApplication.currentUser.getCountOfPostsDuringUpload()));
                ((ImageView) upload_item.findViewById(R.id.uploadingImage)).clearAnimation();
                break;
            }
            case TYPE_FAILED: {
                // Failure swaps out both other panels at once, without any slide animation.
                upload_item.setVisibility(View.GONE);
                failed_item.setVisibility(View.VISIBLE);
                share_item.setVisibility(View.GONE);
                ((ImageView) failed_item.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Dismissing the failure drops the saved posts waiting for upload
                        DbFunctions functions = new DbFunctions(ZenrilixApplication.currentUser.getApplicationContext(), DbFunctions.CLEAN);
                        // The cleanup is started before the slide-out begins and does not depend
                        // on how the animation ends.
                        functions.setTableToClean("saved_posts");
                        functions.execute();
                        YoYo.with(Techniques.SlideOutUp).duration(500).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The panel is hidden only after the slide-up completes, so it
                                // remains visible while it moves away.
                                failed_item.setVisibility(View.GONE);
                                failed_item.clearAnimation();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).playOn(failed_item);
                    }
                });
                FontableTextView failedText = ((FontableTextView) failed_item.findViewById(R.id.failedText));
                // Only counts above one use the plural text, with the number passed in as a
                // string.
                if (equal > 1)
                    failedText.setText(context.getResources().getString(R.string.failed_item_text, String.valueOf(equal)));
                else
                    failedText.setText(context.getResources().getString(R.string.failed_item_text_one));
                // Tapping the panel body, not its close button, requests a retry; with no callback
                // the tap does nothing.
                failed_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null)
                            callback.retryUploads();
                    }
                });
                break;
            }
            case TYPE_HIDE: {
                // Hides all three panels immediately, with no animation and no change to their
                // listeners.
                upload_item.setVisibility(View.GONE);
                failed_item.setVisibility(View.GONE);
                share_item.setVisibility(View.GONE);
                break;
            }
        }

    }


}
