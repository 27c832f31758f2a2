/*
 * Shows a bottom-anchored, see-through action menu for either an album or a post, building its
 * rows from the parcelable extras read in getExtra. onCreate picks the album menu when a valid
 * album arrived, otherwise the post menu, with the master rows added on top. Toggle rows get their
 * click listeners only after the Firebase lookups report the current state, so each tap sends the
 * opposite of a known value. Delete and set-cover actions go back to the feed through the static
 * listener, and most actions finish the activity once they have been sent.
 */
package zenrilix.app.com.zenrilix.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.fireBase.NotificationUtils;
import zenrilix.app.com.zenrilix.fireBase.UserInteractionLogic;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.listeneres.FeedAdapterListener;
import zenrilix.app.com.zenrilix.listeneres.GetStringListener;
import zenrilix.app.com.zenrilix.listeneres.OnDownloadImageListener;
import zenrilix.app.com.zenrilix.listeneres.PostInteractionListener;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

/*
 used for: show drop down menu from action bar icons
 */

public class MenuActivity extends Activity implements View.OnClickListener {
    private LinearLayout reportLayout;
    private LinearLayout copyLayout;
    private LinearLayout deleteLayout;
    private LinearLayout addAlbumLayout;
    private LinearLayout followLayout;
    private LinearLayout deleteFromAlbum;
    private LinearLayout followAlbumLayout;
    private LinearLayout bestPostLayout;
    private LinearLayout trendingPostLayout;
    private LinearLayout downloadImage;
    private LinearLayout setAlbumCover;
    private LinearLayout deleteAsMasterLayout;
    private LinearLayout editAlbum;
    private LinearLayout messageLayout;
    private ProgressBar loader;
    private ProgressBar albumInProfileLoader;
    private ProgressBar albumFollowLoader;

    private FontableTextView followUserText;
    private FontableTextView followAlbumText;
    private FontableTextView addAlbumText;
    private FontableTextView bestPostTextView;
    private FontableTextView trendingPostTextView;

    /**
     * Created only in the post menu for recommended posts by other users; the follow row's click
     * handler reads it back to add or remove the follower.
     */
    private UserInteractionLogic logic;
    /**
     * Copied from the post in getExtra; the copy-link row only acts when it is non-empty.
     */
    private String postObjectId;
    private boolean isRecommanded = false;
    /**
     * Set by the isFollowAlbum callback before the follow row gets its listener, so a tap sends
     * the opposite of this value.
     */
    private boolean isFollowingAlbum = false;
    /**
     * Set by the isAlbumInProfile callback before the add-album row becomes clickable.
     */
    private boolean isAlbumInProfile = false;
    private boolean isPostInBest = false;
    private boolean isPostInTrending = false;
    private Posts post;
    private Album album;
    /**
     * Caller-supplied source screen, passed unchanged to every analytics event sent from this
     * menu.
     */
    private String from = "";

    private CircleImageView followUser;
    boolean isCurrentUser = false;
    /**
     * Guards the follow row so repeated taps during the shake animation send only one follow or
     * unfollow request.
     */
    boolean isFollowPressed = false;
    boolean isFollowInit = false;
    boolean isFollowUser = false;
    /**
     * Index of the post in the caller's feed, handed back through the listener for delete and
     * set-cover; -1 when the intent carries no position.
     */
    int postPosition;
    /**
     * Static callback into the feed; it must be assigned before a delete or set-cover row is
     * tapped, because onClick calls it without a null check.
     */
    public static FeedAdapterListener listener;
    private boolean isMaster = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, as Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (ZenrilixApplication.isDebug) {
            //  Setup handler for uncaught exceptions.
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this, getApplication()));
        }

        //get extra from intent
        getExtra();

        // getExtra has already run, so post, album and the ownership flags are known before the
        // views are looked up and the menu is built.
        setContentView(R.layout.more_dialog);
        followAlbumLayout = (LinearLayout) findViewById(R.id.followAlbumLayout);
        editAlbum = (LinearLayout) findViewById(R.id.editAlbum);
        setAlbumCover = (LinearLayout) findViewById(R.id.setAlbumCover);
        addAlbumLayout = (LinearLayout) findViewById(R.id.addAlbumLayout);
        downloadImage = (LinearLayout) findViewById(R.id.downloadImage);
        deleteAsMasterLayout = (LinearLayout) findViewById(R.id.deleteAsMasterLayout);
        followAlbumText = (FontableTextView) findViewById(R.id.followAlbumText);
        addAlbumText = (FontableTextView) findViewById(R.id.addAlbumText);
        reportLayout = (LinearLayout) findViewById(R.id.reportLayout);
        copyLayout = (LinearLayout) findViewById(R.id.copyLayout);
        deleteLayout = (LinearLayout) findViewById(R.id.deleteLayout);
        followLayout = (LinearLayout) findViewById(R.id.followLayout);
        bestPostLayout = (LinearLayout) findViewById(R.id.bestPostLayout);
        messageLayout = (LinearLayout) findViewById(R.id.messageLayout);
        trendingPostLayout = (LinearLayout) findViewById(R.id.trendingPostLayout);
        deleteFromAlbum = (LinearLayout) findViewById(R.id.deleteFromAlbum);
        loader = (ProgressBar) findViewById(R.id.loader);
        albumInProfileLoader = (ProgressBar) findViewById(R.id.albumInProfileLoader);
        albumFollowLoader = (ProgressBar) findViewById(R.id.albumFollowLoader);
        followUser = (CircleImageView) findViewById(R.id.followUser);
        followUserText = (FontableTextView) findViewById(R.id.followUserText);
        bestPostTextView = (FontableTextView) findViewById(R.id.bestPostTextView);
        trendingPostTextView = (FontableTextView) findViewById(R.id.trendingPostTextView);


        // The album check comes first, so when the intent carries both an album and a post, only
        // the album menu is built.
        if (NullUtils.checkAlbum(album)) {
            setAlbumMenu();
        } else if (NullUtils.checkPosts(post)) {
            setMenu();
            if (isMaster) {
                setMasterMenu();
            }
        }

        // The transparent window background lets only the dialog layout show over the screen
        // beneath it.
        getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deleteLayout:
                // called to delete your user posts
                listener.deletePost(postPosition);
                finish();
                break;
            case R.id.followAlbumLayout:
                String albumFollowId = "";
                String albumNameFollow = "";
                if (NullUtils.checkAlbum(album)) {
                    albumFollowId = album.object_id;
                    albumNameFollow = album.album_name;
                }
                if (!isFollowingAlbum) {
                    ZenrilixApplication.analytics.subscribeToAlbum(from, albumFollowId, albumNameFollow, true);
                } else {
                    ZenrilixApplication.analytics.subscribeToAlbum(from, albumFollowId, albumNameFollow, false);
                }

                // Reads album.object_id directly; this row only gets a listener inside
                // setAlbumMenu, which already needs a non-null album.
                FirebaseUtils.followAndUnfollowAlbums(album.object_id, !isFollowingAlbum);

                finish();
                break;
            case R.id.reportLayout:
                // A post takes priority: its id goes in the first argument, while an album id goes
                // in the last with empty strings elsewhere.
                if (NullUtils.checkPosts(post)) {
                    ZenrilixUtils.openReport(MenuActivity.this, post.object_id, "", "");
                } else if (NullUtils.checkAlbum(album)) {
                    ZenrilixUtils.openReport(MenuActivity.this, "", "", album.object_id);
                }
                finish();
                break;
            case R.id.addAlbumLayout:
                String eventAlbumId = "";
                String eventAlbumName = "";
                if (NullUtils.checkAlbum(album)) {
                    eventAlbumId = album.object_id;
                    eventAlbumName = album.album_name;
                }
                if (!isAlbumInProfile) {
                    ZenrilixApplication.analytics.addAlbumToMyAlbums(from, eventAlbumId, eventAlbumName, true);

                    // true adds the album to the user's profile and false removes it, chosen from
                    // the state loaded in setAlbumMenu.
                    FirebaseUtils.addOrRemoveAlbum(album, true);
                } else {
                    ZenrilixApplication.analytics.addAlbumToMyAlbums(from, eventAlbumId, eventAlbumName, false);

                    FirebaseUtils.addOrRemoveAlbum(album, false);
                }
                finish();
                break;
            case R.id.deleteAsMasterLayout:
                // called to delete other user post as a master
                if (NullUtils.checkPosts(post) && NullUtils.checkIfUserAlright(post.user) && !ZenrilixApplication.currentUser.getUid().equals(post.user.object_id)) {
                    String message = getResources().getString(R.string.delete_message);
                    NotificationUtils.sendMessageNotification(post.user, message, post.pic);
                }
                listener.deletePost(postPosition);
                finish();
                break;
            case R.id.downloadImage:
                // called to start download photo
                checkDownloadPermissions();
                break;
            case R.id.setAlbumCover:
                // called to set album cover photo from post
                listener.setCoverPhoto(postPosition);
                finish();
                break;
            case R.id.editAlbum:
                // called to edit album
                ZenrilixUtils.callEditAlbum(album, this);
                finish();
                break;
            case R.id.messageLayout:
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Write your message");
                final EditText input = new EditText(this);
                alert.setView(input);
                // AlertDialog buttons close the dialog on tap, so with no valid post author the
                // dialog just goes away, nothing is sent and the menu stays open.
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        if (NullUtils.checkPosts(post) && NullUtils.checkIfUserAlright(post.user)) {
                            String message = input.getText().toString();
                            // An empty picture URL is replaced with an empty string, so a post
                            // without a picture still sends a text-only message.
                            NotificationUtils.sendMessageNotification(post.user, message, !TextUtils.isEmpty(post.pic) ? post.pic : "");
                            dialog.dismiss();
                            finish();
                        }
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alert.show();
                break;
            case R.id.bestPostLayout:
                // Passes true to add the post when it is not marked as best yet, otherwise false
                // to remove it; the trending row works the same way.
                if (!isPostInBest) {
                    FirebaseUtils.addPostToBest(post, true);
                } else {
                    FirebaseUtils.addPostToBest(post, false);
                }

                finish();
                break;
            case R.id.trendingPostLayout:
                if (!isPostInTrending) {
                    FirebaseUtils.addPostToTrending(post, true);
                } else {
                    FirebaseUtils.addPostToTrending(post, false);
                }

                finish();
                break;
        }
    }

    private void getExtra() {
        // Each extra may be missing; post and album stay null then, and onCreate's checks decide
        // which menu, if any, is built.
        post = getIntent().getParcelableExtra("post_upload");
        album = getIntent().getParcelableExtra("album");
        from = getIntent().getStringExtra("enter_from");

        // Ownership, the recommended flag and the position are only read when the post has an
        // author id, so a post without one keeps the defaults (not owner, not recommended,
        // position 0).
        if (post != null && post.user != null && post.user.object_id != null) {
            // Compares the author with the signed-in user, so ZenrilixApplication.currentUser must
            // be non-null whenever such a post arrives.
            if (post.user.object_id.equals(ZenrilixApplication.currentUser.getUid())) {
                isCurrentUser = true;
            }
            postObjectId = post.object_id;
            isRecommanded = getIntent().getBooleanExtra("is_recommanded", false);
            postPosition = getIntent().getIntExtra("post_position", -1);
        }
    }

    /**
     * called to set master layout view
     */
    private void setMasterMenu() {
        // Both master rows use the shared onClick, where deleteAsMasterLayout also notifies the
        // author and messageLayout opens a text prompt.
        deleteAsMasterLayout.setVisibility(View.VISIBLE);
        deleteAsMasterLayout.setOnClickListener(this);
        messageLayout.setVisibility(View.VISIBLE);
        messageLayout.setOnClickListener(this);
    }

    /*
        check if there is a post id to show, so show set link to copy this id
     */
    private void setCopyLink() {
        copyLayout.setVisibility(View.VISIBLE);
        copyLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With an empty post id, or a post without an album, the tap does nothing and the
                // menu stays open.
                if (!TextUtils.isEmpty(postObjectId) && NullUtils.checkAlbumInPost(post)) {
                    // Copies the id of the album the post belongs to, not the post's own id, to
                    // the clipboard.
                    ZenrilixUtils.copyToClipboard(MenuActivity.this, post.album.object_id, false);
                    finish();
                }
            }
        });
    }

    /*
    *   check if user is owner of the album, if yes so give edit option, if not so give report option
        add album option to when shown in the feed
    * */
    private void setAlbumMenu() {
        boolean isAlbumCreatedByUser = false;


        // An empty or missing creator id counts as not created by this user, so such albums show
        // Report instead of Edit.
        if (!TextUtils.isEmpty(album.created_user_id) && album.created_user_id.equals(ZenrilixApplication.currentUser.getUid())) {
            isAlbumCreatedByUser = true;
        }

        if (!isAlbumCreatedByUser) {
            reportLayout.setVisibility(View.VISIBLE);
            reportLayout.setOnClickListener(this);
        } else {
            editAlbum.setVisibility(View.VISIBLE);
            editAlbum.setOnClickListener(this);
            reportLayout.setVisibility(View.GONE);
        }


        // The follow and add rows become visible at once but stay unclickable, with their loaders
        // showing, until the two lookups below call back.
        followAlbumLayout.setVisibility(View.VISIBLE);

        addAlbumLayout.setVisibility(View.VISIBLE);

        deleteLayout.setVisibility(View.GONE);

        copyLayout.setVisibility(View.GONE);

        followLayout.setVisibility(View.GONE);

        // Two independent async lookups; each sets its own flag, hides its own loader and only
        // then attaches the shared click handler, in whatever order they return.
        FirebaseUtils.isAlbumInProfile(album.object_id, new BooleanListener() {
            @Override
            public void done(boolean isIn) {
                isAlbumInProfile = isIn;
                albumInProfileLoader.setVisibility(View.GONE);
                addAlbumLayout.setOnClickListener(MenuActivity.this);
                if (isIn) {
                    addAlbumText.setText(getString(R.string.remove_album));
                } else {
                    addAlbumText.setText(getString(R.string.add_album));
                }
            }
        });
        FirebaseUtils.isFollowAlbum(album.object_id, new BooleanListener() {
            @Override
            public void done(boolean isIn) {
                isFollowingAlbum = isIn;
                albumFollowLoader.setVisibility(View.GONE);
                followAlbumLayout.setOnClickListener(MenuActivity.this);
                if (isIn) {
                    followAlbumText.setText(getString(R.string.unfollow_album_menu));
                } else {
                    followAlbumText.setText(getString(R.string.follow_album_menu));
                }
            }
        });
    }

    /*
    * called to open the drop down menu from the action bar
    * */
    private void setMenu() {
        // The owner gets Delete instead of Report, and later checks only make more rows visible,
        // never hide any.
        if (isCurrentUser) {
            deleteLayout.setVisibility(View.VISIBLE);
            deleteLayout.setOnClickListener(this);
            reportLayout.setVisibility(View.GONE);
        } else {
            reportLayout.setVisibility(View.VISIBLE);
            reportLayout.setOnClickListener(this);
            deleteLayout.setVisibility(View.GONE);
        }


        addAlbumLayout.setVisibility(View.GONE);

        downloadImage.setVisibility(View.VISIBLE);
        downloadImage.setOnClickListener(this);

        // The album's creator can also delete the post and make its picture the album cover, even
        // when someone else uploaded it.
        if (NullUtils.checkAlbumInPost(post) && post.album.created_user_id != null) {
            if (post.album.created_user_id.equals(ZenrilixApplication.currentUser.getUid())) {
                deleteLayout.setVisibility(View.VISIBLE);
                deleteLayout.setOnClickListener(this);
                setAlbumCover.setVisibility(View.VISIBLE);
                setAlbumCover.setOnClickListener(this);
            }
        }

        if (isMaster) {
            deleteLayout.setVisibility(View.VISIBLE);
            deleteLayout.setOnClickListener(this);
        }

        setCopyLink();
        // The follow row appears only for recommended posts by other users; its text and click
        // handler wait for the follow state from UserInteractionLogic.
        if (isRecommanded && !isCurrentUser) {
            followLayout.setVisibility(View.VISIBLE);
            BitmapUtils.setProfilePic(MenuActivity.this, followUser, post.user.profile_pic, true);

            logic = new UserInteractionLogic(new PostInteractionListener() {
                @Override
                public void isUserLiked(boolean isUserLiked) {

                }

                @Override
                public void setAmountOflikes(long amount) {

                }

                @Override
                public void isUserFollows(final boolean isFollow) {
                    loader.setVisibility(View.GONE);
                    if (isFollow) {
                        followUserText.setText(getResources().getString(R.string.unfollow_menu));
                    } else {
                        followUserText.setText(getResources().getString(R.string.follow_menu));
                    }
                    followLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!isFollowPressed) {
                                isFollowPressed = true;
                                if (isFollow) {
                                    logic.removeFollower(post.user);
                                } else {
                                    ZenrilixApplication.analytics.follow(post.user.object_id, from, true);
                                    logic.addFollower(post.user);
                                }
                                // The activity closes only when the 500 ms shake on the avatar
                                // ends, after the follow request has been sent.
                                YoYo.with(Techniques.Shake).duration(500).withListener(new AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator anim) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator anim) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator anim) {
                                        finish();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator anim) {

                                    }
                                }).playOn(followUser);

                            }
                        }
                    });
                }
            });
            // Starts the follow-state lookup for the post author; until isUserFollows is called
            // the loader shows and the row has no listener.
            logic.setFollowerListener(post.user.object_id);
        } else {
            followLayout.setVisibility(View.GONE);
        }
    }

    /*
    *   called to start download photo, check if the app doesn't have permission to write to external storage from android marshmallow
    * then show popup asking permission to do so
    * */
    private void checkDownloadPermissions() {
        // Runtime permission checks only exist from Android 6.0 (M); older versions grant storage
        // access at install, so the download starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ZenrilixUtils.askForPermissionToSaveImage(this);
            } else {
                downloadImage();
            }
        } else {
            downloadImage();
        }
    }

    /*
        called to download photo selected
    * */
    private void downloadImage() {
        // Logs the download before fetching post.pic, so the event is recorded even if the fetch
        // fails.
        ZenrilixApplication.analytics.downloadImage();

        // Only doneBitmap and error do anything; the byte-array callback is left empty.
        BitmapUtils.getBitmapFromUrl(this, post.pic, new OnDownloadImageListener() {
            @Override
            public void done(byte[] picByteArray) {

            }

            @Override
            public void doneBitmap(Bitmap bitmap) {
                BitmapUtils.saveFileFromInternalStorage(bitmap, new GetStringListener() {
                    @Override
                    public void done(String path) {
                        // The save callback may arrive off the main thread, so the toast is posted
                        // to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getBaseContext(), "Image saved", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }

            @Override
            public void error(String error) {
                // Shown with the base context because the activity has already called finish below
                // by the time the fetch reports back.
                Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
            }
        });
        // Closes the menu at once, while the download and save keep running in their callbacks.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 100 starts the download, and only when the first result is
            // granted; an empty results array or a denial does nothing.
            case 100: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadImage();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Runs once the decor view is attached, when its layout params are the window's
     * WindowManager.LayoutParams that the cast and updateViewLayout need.
     */
    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();

        View decorView = getWindow().getDecorView();

        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decorView
                .getLayoutParams();

        // Anchors the window to the bottom edge, full width and only as tall as its rows, so the
        // menu appears as a sheet rising from the bottom.
        lp.gravity = Gravity.BOTTOM;

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindowManager().updateViewLayout(decorView, lp);

    }
}
