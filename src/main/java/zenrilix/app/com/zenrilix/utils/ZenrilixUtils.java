/*
 * Static helpers shared by the app's screens. Most methods build an Intent with string-keyed
 * extras and start an activity or service, often with a custom enter animation. Others turn
 * Firebase DataSnapshot children into feed lists, build clickable spans for text views, share
 * album links through other apps, and keep the signed-in user in preferences. Shared state lives
 * in ZenrilixApplication.currentUser, which supplies the application context, the current user id
 * and upload bookkeeping, and in two static maps that cache colors per id. Uploads follow a fixed
 * order: build a Posts per photo, start UploadPostsService for each, then queue the batch in
 * FirebaseUtils and back it up through DbFunctions.
 */
package zenrilix.app.com.zenrilix.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.database.DataSnapshot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableEditText;
import zenrilix.app.com.zenrilix.database.DbFunctions;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.AlbumUpdate;
import zenrilix.app.com.zenrilix.entities.AppVersion;
import zenrilix.app.com.zenrilix.entities.Comment;
import zenrilix.app.com.zenrilix.entities.ComplexPreferences;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.ProfileItem;
import zenrilix.app.com.zenrilix.entities.StoryUpdate;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.fireBase.AlbumLogic;
import zenrilix.app.com.zenrilix.listeneres.DialogListener;
import zenrilix.app.com.zenrilix.listeneres.FeedAdapterListener;
import zenrilix.app.com.zenrilix.listeneres.GetPostCallListener;
import zenrilix.app.com.zenrilix.listeneres.GetStringListener;
import zenrilix.app.com.zenrilix.listeneres.OnUserUpdateListener;
import zenrilix.app.com.zenrilix.services.ZenrilixHelperWorker;
import zenrilix.app.com.zenrilix.services.UploadPostsService;
import zenrilix.app.com.zenrilix.ui.AlbumSelectionActivity;
import zenrilix.app.com.zenrilix.ui.AllPicsActivity;
import zenrilix.app.com.zenrilix.ui.CategoriesActivity;
import zenrilix.app.com.zenrilix.ui.ChangeCoverActivity;
import zenrilix.app.com.zenrilix.ui.CommentsActivity;
import zenrilix.app.com.zenrilix.ui.EditAlbumActivity;
import zenrilix.app.com.zenrilix.ui.EditCommentsActivity;
import zenrilix.app.com.zenrilix.ui.ExploreActivity;
import zenrilix.app.com.zenrilix.ui.FeaturedPostActivity;
import zenrilix.app.com.zenrilix.ui.FindFbFriends;
import zenrilix.app.com.zenrilix.ui.FollowersAndFollowingActivity;
import zenrilix.app.com.zenrilix.ui.FragmentHolderActivity;
import zenrilix.app.com.zenrilix.ui.FullImageActivity;
import zenrilix.app.com.zenrilix.ui.InviteFriendsActivity;
import zenrilix.app.com.zenrilix.ui.LikePopUp;
import zenrilix.app.com.zenrilix.ui.LoginActivity;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.MenuActivity;
import zenrilix.app.com.zenrilix.ui.MessageActivity;
import zenrilix.app.com.zenrilix.ui.NewAlbumPageActivity;
import zenrilix.app.com.zenrilix.ui.NewCongratsActivity;
import zenrilix.app.com.zenrilix.ui.NewProfileActivity;
import zenrilix.app.com.zenrilix.ui.NotificationsActivity;
import zenrilix.app.com.zenrilix.ui.PassItOnActivity;
import zenrilix.app.com.zenrilix.ui.ZenrilixAlbumsHelper;
import zenrilix.app.com.zenrilix.ui.ZenrilixFriendsActivity;
import zenrilix.app.com.zenrilix.ui.PostsBrowserActivity;
import zenrilix.app.com.zenrilix.ui.ReportActivity;
import zenrilix.app.com.zenrilix.ui.SettingsActivity;
import zenrilix.app.com.zenrilix.ui.ShareActivity;
import zenrilix.app.com.zenrilix.ui.ShareStoryActivity;
import zenrilix.app.com.zenrilix.ui.UpdateVersionPopUp;
import zenrilix.app.com.zenrilix.ui.UploadProcessActivity;

/**
 * Has no instance state: every member is static, and each extra key used below has to match the
 * key the receiving activity reads back.
 */
public class ZenrilixUtils {

    public final static int ALARM_REQUEST_CODE = 111;
    /**
     * Side codes read by closeActivity to pick the exit animation. BACK_LEFT and SLIDE_LEFT end
     * with the same animation, and so do BACK_RIGHT and SLIDE_RIGHT.
     */
    public static final int BACK_LEFT = 4;
    public static final int BACK_RIGHT = 5;
    public static final int SLIDE_DOWN = 0;
    public static final int SLIDE_LEFT = 2;
    public static final int SLIDE_RIGHT = 1;
    public static final int SLIDE_UP = 3;
    public static String dailyAlbumId;

    /**
     * Per-id color cache filled by getRandomColor, so the same id gets the same random color for
     * as long as the process lives. Nothing in this class removes entries.
     */
    public static final HashMap<String, Integer> colors = new HashMap<>();
    /**
     * Per-id drawable cache filled by getRandomGradColor. Unlike colors, it also stores the result
     * when the id is empty.
     */
    public static final HashMap<String, Drawable> grads = new HashMap<>();

    /**
     * Builds a comment ready to send. The object id is a new key from FirebaseUtils under the
     * post, created_at is the current time in milliseconds since the epoch, and the author is the
     * current user's dictionary taken at this moment.
     */
    public static Comment createNewComment(String postId, String text) {
        Comment comment = new Comment();
        comment.object_id = FirebaseUtils.returnKeyForNewComment(postId);
        comment.post_id = postId;
        comment.text = text;
        comment.created_at = new Date().getTime();
        comment.user = ZenrilixApplication.currentUser.returnUserDictionary();
        return comment;
    }

    /**
     * Returns the SIM country ISO code in upper case, for example "us" becomes "US". It returns an
     * empty string when there is no context, no TelephonyManager or no SIM country value.
     */
    public static String getPhoneCountryCode() {
        Context context = ZenrilixApplication.currentUser.getApplicationContext();
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && !TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
                return telephonyManager.getSimCountryIso().toUpperCase();
            }
        }
        return "";
    }

    /**
     * Changes visibility only when the requested state differs from the current one. When hiding,
     * gone picks GONE, which frees the layout space, over INVISIBLE, which keeps it. A bar that is
     * already GONE or INVISIBLE stays as it is.
     */
    public static void showOrHideProgerssDialog(boolean show, ProgressBar progressBar, boolean gone) {
        if (show && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (!show && progressBar.getVisibility() == View.VISIBLE) {
            if (gone) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing NotificationsActivity forward instead of stacking a
     * second copy.
     */
    public static void callNotifications(Activity activity) {
        Intent intent = new Intent(activity, NotificationsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.nothing);

    }


    /**
     * The extra key "category extra" contains a space, and CategoriesActivity must read it with
     * exactly that spelling. The analytics event is sent before the screen opens.
     */
    public static void callCategoryActivity(Activity activity, String category) {
        ZenrilixApplication.analytics.chooseCategory(category);
        Intent intent = new Intent(activity, CategoriesActivity.class);
        intent.putExtra("category extra", category);
        activity.startActivity(intent);
    }

    /**
     * Opens the post browser on a feed list. It does nothing when the feed is null or empty. Only
     * the first item is checked, to tell analytics whether the post belongs to the current user
     * and which album it is in. This overload also passes the AlbumLogic under "logic_extra".
     */
    public static void callPostsBrowser(AlbumLogic logic, Activity activity, ArrayList<FeedItem> feed, String fromClass, int postPosition, String postId, String excludePostId, String enterFrom, boolean fromAlbum) {

        if (feed != null && feed.size() > 0) {
            boolean userPost = false;
            String album = "";
            // userPost stays false and album stays "" unless the post, its user and its album each
            // pass the NullUtils checks, so analytics always gets defined values.
            Posts testPost = feed.get(0).getPost();
            if (NullUtils.checkPosts(testPost)) {
                if (NullUtils.checkIfUserAlright(testPost.user)) {
                    userPost = testPost.user.object_id.equals(ZenrilixApplication.currentUser.getUid());
                    if (NullUtils.checkAlbum(testPost.album)) {
                        album = testPost.album.album_name;
                    }
                }
            }
            Intent intent = new Intent(activity, PostsBrowserActivity.class);
            intent.putExtra("post_to_view", feed);
            intent.putExtra("logic_extra", logic);
            intent.putExtra("origin", fromClass);
            intent.putExtra("post_position", postPosition);
            intent.putExtra("object_id_extra", postId); //Hold the post's object id
            intent.putExtra("post_to_exclude", excludePostId); //Hold the post object id that was deleted in the browser
            intent.putExtra("enter_from", enterFrom);
            intent.putExtra("from_album_page", fromAlbum);
            ZenrilixApplication.analytics.enterSinglePage(enterFrom, userPost, album, fromClass);
            // Request code 743 is what the caller's onActivityResult sees when the browser
            // returns, for example after a post was deleted there.
            activity.startActivityForResult(intent, 743);
            activity.overridePendingTransition(R.anim.slide_from_bottom, R.anim.nothing);
        }
    }

    /**
     * Same as the overload above but without an AlbumLogic extra. Both send the same analytics
     * event and use request code 743.
     */
    public static void callPostsBrowser(Activity activity, ArrayList<FeedItem> feed, String fromClass, int postPosition, String postId, String excludePostId, String enterFrom, boolean fromAlbum) {

        if (feed != null && feed.size() > 0) {
            boolean userPost = false;
            String album = "";
            Posts testPost = feed.get(0).getPost();
            if (NullUtils.checkPosts(testPost)) {
                if (NullUtils.checkIfUserAlright(testPost.user)) {
                    userPost = testPost.user.object_id.equals(ZenrilixApplication.currentUser.getUid());
                    if (NullUtils.checkAlbum(testPost.album)) {
                        album = testPost.album.album_name;
                    }
                }
            }
            Intent intent = new Intent(activity, PostsBrowserActivity.class);
            intent.putExtra("post_to_view", feed);
            intent.putExtra("origin", fromClass);
            intent.putExtra("post_position", postPosition);
            intent.putExtra("object_id_extra", postId); //Hold the post's object id
            intent.putExtra("post_to_exclude", excludePostId); //Hold the post object id that was deleted in the browser
            intent.putExtra("enter_from", enterFrom);
            intent.putExtra("from_album_page", fromAlbum);
            ZenrilixApplication.analytics.enterSinglePage(enterFrom, userPost, album, fromClass);
            activity.startActivityForResult(intent, 743);
            activity.overridePendingTransition(R.anim.slide_from_bottom, R.anim.nothing);
        }
    }


    /**
     * fromLink decides which key carries postId: "post_id_extra" for a post id, or "album" when
     * the value comes from a link.
     */
    public static void callAlbumPopUp(Activity activity, String postId, String userId, boolean fromLink, String enterFrom, String user_name) {
        Intent intent = new Intent(activity, NewAlbumPageActivity.class);
        if (!fromLink) {
            intent.putExtra("post_id_extra", postId);
        } else {
            intent.putExtra("album", postId);
        }
        intent.putExtra("user_id", userId);
        intent.putExtra("enter_from", "invite to album dl");
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_from_bottom, R.anim.nothing);
    }

    /**
     * The "post_id_extra" key carries the whole Posts object here, not just an id.
     */
    public static void callPassItOn(Activity activity, Posts post, String enterFrom, boolean fromAlbum) {
        Intent intent = new Intent(activity, PassItOnActivity.class);
        intent.putExtra("post_id_extra", post);
        intent.putExtra("enter_from", enterFrom);
        intent.putExtra("is_create_album", fromAlbum);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_from_bottom, R.anim.nothing);
    }

    /**
     * Builds a User that holds only an object_id and opens the profile screen with it. The profile
     * screen then has to load the remaining fields.
     */
    public static void callFollowPopup(Activity activity, String user_id) {
        User user = new User();
        user.object_id = user_id;
        callProfile(activity, user, "invite friends dl", "");
    }

    /**
     * "post_id_extra" carries the Posts object. "is_from_icon" records whether the screen was
     * opened from the feed.
     */
    public static void callComments(Activity activity, Posts post, String owner_id, boolean fromFeed, String enterFrom) {
        Intent intent = new Intent(activity, CommentsActivity.class);
        intent.putExtra("post_id_extra", post);
        intent.putExtra("post_id_owner", owner_id);
        intent.putExtra("enter_from", enterFrom);
        intent.putExtra("is_from_icon", fromFeed);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_from_bottom, R.anim.nothing);
    }


    /**
     * NEW_TASK with CLEAR_TOP reuses a NotificationsActivity already in the stack and finishes the
     * activities above it. The whole bundle is copied into the new intent's extras.
     */
    public static void callNotificationsWithBundle(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, NotificationsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // Removes "bundle_extra" from the calling activity's own intent, so that reading the
        // intent again later does not find the same notification payload.
        activity.getIntent().removeExtra("bundle_extra");
    }

    /**
     * A substring test anywhere in the path, case-sensitive, and not limited to the extension. A
     * null or empty path returns false.
     */
    public static boolean isGif(String path) {
        if (!TextUtils.isEmpty(path) && path.contains("gif")) {
            return true;
        }
        return false;
    }

    /**
     * The analytics click is logged first. "uri_extra" is added only when there is at least one
     * URI, so the upload screen can tell a preselected batch from an empty start.
     */
    public static void createNewAlbum(Context context, String enterFrom, ArrayList<Uri> uris) {
        ZenrilixApplication.analytics.createAlbumClick(enterFrom);
        Intent intent = new Intent(context, UploadProcessActivity.class);
        intent.putExtra("is_create_album", true);
        if (uris != null && uris.size() > 0) {
            intent.putExtra("uri_extra", uris);
        }
        intent.putExtra("enter_from", enterFrom);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    /**
     * Builds the Posts for one picked photo. The current user is set as author, and the post is
     * registered in the current user's upload list. mAlbum must not be null, because its object_id
     * is read at the end.
     */
    public static Posts setPostForUpload(PhotoItem photo, int i, Album mAlbum) {

        // i is the photo's index in the batch. Appending it keeps file names distinct when several
        // photos get the same base name at the same moment, for example base + "0.jpg" and base +
        // "1.jpg".
        String timeStamp = BitmapUtils.getNameForNewImage() + i;
        String imageFileName;

        if (!photo.getIsGif()) {
            imageFileName = timeStamp + ".jpg";
        } else {
            imageFileName = timeStamp + ".gif";
        }

        // Writing the name back to the PhotoItem keeps the photo and its post in agreement,
        // because mPost.fileName is read from the photo just below.
        photo.setFileName(imageFileName); //also keep the new name on the photo item

        Posts mPost = new Posts();
        mPost.object_id = FirebaseUtils.returnKeyForNewPost();
        mPost.pic = photo.getFullImage().getPath();
        mPost.album = mAlbum;
        mPost.isGif = photo.getIsGif();
        mPost.caption = photo.getCaption();
        mPost.fileName = photo.getFileName();
        mPost.picFromCamera = photo.getIsFromCamera();
        mPost.image_ratio = photo.getRatio();
        mPost.originalPicPath = photo.getFullImage().getPath();
        mPost.orientation = photo.getRotateDagrees();
        mPost.rect = photo.getCropRect();
        if (photo.isSetAsCover()) {
            mPost.isCoverPhoto = true;
        }
        mPost.user = ZenrilixApplication.currentUser.getCurrentUser();
        // Registers the post id under the album id with the current user. showPreparingCoverPhoto
        // later relies on this bookkeeping to decide whether an album is still uploading.
        ZenrilixApplication.currentUser.addPostsToList(mPost.object_id, mPost.album.object_id);
        return mPost;

    }

    /**
     * Uploads photos given as URIs, such as ones shared in from another app. For each URI it
     * builds a PhotoItem and a Posts with an empty caption and starts the upload service. After
     * the loop it queues the whole batch in FirebaseUtils and saves it to the local backup. An
     * empty list starts nothing and queues nothing.
     */
    public static void uploadPostsFromUriList(ArrayList<Uri> uris, Album mAlbum, Activity activity) {

        ArrayList<Posts> posts = new ArrayList<>();

        for (int i = 0; i < uris.size(); i++) {

            // The same URI is passed for both images and 0 for the last argument.
            // setImageInPhone(false) marks the photo as not already stored on the device.
            PhotoItem photo = new PhotoItem(uris.get(i), uris.get(i), 0);
            photo.setImageInPhone(false);

            Posts mPost = new Posts();
            mPost.object_id = FirebaseUtils.returnKeyForNewPost();
            mPost.album = mAlbum;
            mPost.user = ZenrilixApplication.currentUser.getCurrentUser();
            mPost.pic = uris.get(i).toString();
            if (ZenrilixUtils.isGif(photo.getFullImage().getPath())) {
                mPost.isGif = true;
            }
            // The name is the current time in milliseconds, then "_image", then the index, for
            // example <millis>_image2.jpg. isGif decides between .jpg and .gif.
            String timeStamp = System.currentTimeMillis() + "_image" + i;
            String imageFileName;
            if (!mPost.isGif) {
                imageFileName = timeStamp + ".jpg";
            } else {
                imageFileName = timeStamp + ".gif";
            }
            mPost.caption = "";
            mPost.image_ratio = photo.getRatio();
            mPost.fileName = imageFileName;
            mPost.originalPicPath = photo.getFullImage().getPath();
            mPost.picFromCamera = false;

            ZenrilixApplication.currentUser.addPostsToList(mPost.object_id, mPost.album.object_id);
            posts.add(mPost);

            // The service starts once per photo, inside the loop. The queue and backup calls below
            // run only after every service has been started.
            callSavePostThread(mPost, photo, false, activity);

        }
        if (posts.size() > 0) {
            FirebaseUtils.addPostsToUploadQueue(posts);
            savePostsInDb(posts);
        }
    }

    /**
     * The image travels as the intent's data URI, not as an extra. The fade transition applies
     * only when the context is an Activity.
     */
    public static void fullScreenImage(String enterFrom, Context context, Uri image) {
        Intent intent = new Intent(context, FullImageActivity.class);
        intent.setData(image);
        context.startActivity(intent);
        ZenrilixApplication.analytics.fullScreenImage(enterFrom);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    /**
     * Opens the upload flow for an existing or new album. The album is added only when not null. A
     * single chosen photo is wrapped in a one-item list under "uri_extra", the same key and shape
     * createNewAlbum uses, so the upload screen reads both cases the same way.
     */
    public static void joinAlbum(String user_id, boolean is_create_album, Album
            mAlbum, Context context, String enterFrom, User user, String origin, Uri chosenPhoto) {
        Intent intent = new Intent(context, UploadProcessActivity.class);
        intent.putExtra("is_create_album", is_create_album);
        intent.putExtra("origin", origin);
        intent.putExtra("user_id", user_id);

        if (mAlbum != null) {
            intent.putExtra("album", mAlbum);
        }

        if (chosenPhoto != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(chosenPhoto);
            intent.putExtra("uri_extra", uris);
        }
        intent.putExtra("enter_from", enterFrom);
        context.startActivity(intent);

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    /**
     * Each of these three helpers builds a DbFunctions in one mode, sets its input and calls
     * execute(). SAVE_POST_FOR_BACKUP with a list stores a whole batch before upload.
     */
    public static void savePostsInDb(ArrayList<Posts> posts) {
        DbFunctions manipulateDB = new DbFunctions(ZenrilixApplication.currentUser.getApplicationContext(), DbFunctions.SAVE_POST_FOR_BACKUP);
        manipulateDB.setPostsToWriteBeforeUpload(posts);
        manipulateDB.execute();
    }

    /**
     * Same backup mode as savePostsInDb, but for a single post through setPostToSave.
     */
    public static void savePostInDb(Posts post) {
        DbFunctions manipulateDB = new DbFunctions(ZenrilixApplication.currentUser.getApplicationContext(), DbFunctions.SAVE_POST_FOR_BACKUP);
        manipulateDB.setPostToSave(post);
        manipulateDB.execute();
    }

    /**
     * DELETE_POST_FROM_BACKUP removes one post from the local backup table.
     */
    public static void deletePostFromDb(Posts post) {
        DbFunctions manipulateDB = new DbFunctions(ZenrilixApplication.currentUser.getApplicationContext(), DbFunctions.DELETE_POST_FROM_BACKUP);
        manipulateDB.setPostToDelete(post);
        manipulateDB.execute();
    }

    /**
     * Clears analytics, preferences, every dispatcher job (the "zenrilix_helper" job included) and
     * local DB state before the user logs out. Then it opens login as a new task.
     */
    public static void logout(Activity activity) {
        // Local state is cleared before currentUser.logout, so none of it survives into the next
        // session. callLoginActivity runs last because it clears the task.
        ZenrilixApplication.analytics.reset();
        PreferencesUtils.cleanShared();
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(activity));
        dispatcher.cancelAll();
        DbFunctions manipulateDB = new DbFunctions(ZenrilixApplication.currentUser.getApplicationContext(), DbFunctions.CLEAN_ALL);
        manipulateDB.execute();
        ZenrilixApplication.currentUser.logout(activity);
        // isLogout true adds "logout_extra", the flag that checkForNotifications checks so that
        // this launch is not logged as a normal app open.
        callLoginActivity(activity, true, "");
    }

    public static void callFindFacebookFriends(Activity activity, String deepLinkExtra) {
        Intent intent = new Intent(activity, FindFbFriends.class);
        intent.putExtra("deep_link_extra", deepLinkExtra);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_from_top, R.anim.nothing);
    }

    public static void callEditCommentsActivity(Activity activity, int position, Comment comment) {
        Intent intent = new Intent(activity, EditCommentsActivity.class);
        intent.putExtra("comment_position", position);
        intent.putExtra("comment_id_extra", comment);
        activity.startActivityForResult(intent, 530);
        activity.overridePendingTransition(R.anim.slide_from_bottom, R.anim.nothing);
    }

    public static void callFeaturedScreen(Activity activity, String albumId, String pic, String enterFrom) {
        ZenrilixApplication.analytics.enterFeaturedPage(enterFrom, ZenrilixApplication.currentUser.getUid());
        Intent intent = new Intent(activity, FeaturedPostActivity.class);
        intent.putExtra("album", albumId);
        intent.putExtra("pic", pic);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_from_bottom, R.anim.nothing);
    }

    /**
     * "deep_link_extra" is always added, even when DDL is empty. NEW_TASK with CLEAR_TASK finishes
     * every activity in the task, so the back button cannot return to the signed-in screens.
     */
    public static void callLoginActivity(Activity activity, boolean isLogout, String DDL) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (isLogout) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("logout_extra", true);
            intent.putExtras(bundle);
        }
        intent.putExtra("deep_link_extra", DDL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * The user id and name are added only when the user passes NullUtils.checkIfUserAlright.
     * Otherwise only "is_followers" is sent.
     */
    public static void callUserListActivity(Context context, User user, String isFollowers) {
        Intent intent = new Intent(context, FollowersAndFollowingActivity.class);
        intent.putExtra("is_followers", isFollowers);
        if (NullUtils.checkIfUserAlright(user)) {
            intent.putExtra("user_id", user.object_id);
            intent.putExtra("user_name", user.user_name);
        }
        context.startActivity(intent);
    }

    /**
     * Picks the plural form by count. For example 0 gives friends_joined_0, 1 gives
     * friends_joined_1, 3 gives friends_joined_less_5 formatted with 3, and 7 keeps the default
     * friends_joined_more_5 formatted with 7. A negative count also falls into the less_5 branch.
     */
    public static String setStringForPeopleJoined(long count, Context context) {

        String text = context.getResources().getString(R.string.friends_joined_more_5, count);
        if (count == 0) {
            text = context.getResources().getString(R.string.friends_joined_0);
        } else if (count == 1) {
            text = context.getResources().getString(R.string.friends_joined_1);
        } else if (count < 5) {
            text = context.getResources().getString(R.string.friends_joined_less_5, count);
        }
        return text;
    }

    /**
     * Returns "" rather than null for a missing post or an empty thumbnail, so callers can use the
     * result without a null check.
     */
    public static String getThumbnail(Posts post) {
        if (post != null && !TextUtils.isEmpty(post.thumbnail)) {
            return post.thumbnail;
        }
        return "";
    }


    public static void callNewCongrats(Context context, Album album, boolean isCreatedAlbum) {
        Intent intent = new Intent(context, NewCongratsActivity.class);
        intent.putExtra("album", album);
        intent.putExtra("is_create_album", isCreatedAlbum);
        context.startActivity(intent);
    }

    /**
     * Starts UploadPostsService for one photo. The full image URI is the intent data. "rect" is
     * added only when a crop exists and "rotation" only when it is non-zero, so the service sees
     * no extra for an uncropped or unrotated photo.
     */
    public static void callSavePostThread(Posts post, PhotoItem photo, boolean createAlbum, Activity activity) {

        Intent intent = new Intent(activity, UploadPostsService.class);
        intent.setData(photo.getFullImage());
        intent.putExtra("file_name", post.fileName);
        intent.putExtra("post_upload", post);
        intent.putExtra("is_create_album", createAlbum);
        if (photo.getCropRect() != null) {
            intent.putExtra("rect", photo.getCropRect());
        }
        if (photo.getRotateDagrees() != 0) {
            intent.putExtra("rotation", photo.getRotateDagrees());
        }
        activity.startService(intent);
    }

    /**
     * Fills a fresh ActivityManager.MemoryInfo with the system's current values, such as available
     * memory and the low-memory flag.
     */
    public static ActivityManager.MemoryInfo getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * Warms the image cache for a feed. A background thread walks the list, and each load is
     * posted back to the UI thread, because BitmapUtils.preFetchUrl is called there. Only items of
     * type 0, the type createFeedFromResults gives post items, with a valid post and a non-empty
     * pic are fetched.
     */
    public static void preFetchFeedItems(final Activity activity, final ArrayList<FeedItem> items) {
        Thread cacheThread = (new Thread(new Runnable() {
            @Override
            public void run() { //Try to cache the post images
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getType() == 0) {
                        final Posts post = items.get(i).getPost();
                        if (NullUtils.checkPosts(post)) {
                            if (!TextUtils.isEmpty(post.pic)) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        BitmapUtils.preFetchUrl(activity, post.pic);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }));
        cacheThread.start();
    }

    /**
     * Uses the class of the main activity held by currentUser when there is one, otherwise
     * MainActivity. CLEAR_TOP returns to that instance and finishes the screens above it.
     */
    public static void callMainActivityForStoryTut(Context context) {
        Intent intent;
        if (ZenrilixApplication.currentUser.getMainActivity() != null) {
            intent = new Intent(context, ZenrilixApplication.currentUser.getMainActivity().getClass());
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        intent.putExtra("need_to_show_selection_tut", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The album is passed back only when the upload added to an existing album. After creating a
     * new album no "album" extra is sent.
     */
    public static void callMainActivityAfterUpload(Context context, Album album, boolean is_create_album) {
        Intent intent;
        if (ZenrilixApplication.currentUser.getMainActivity() != null) {
            intent = new Intent(context, ZenrilixApplication.currentUser.getMainActivity().getClass());
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        if (!is_create_album) {
            intent.putExtra("album", album);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Extras from a notification take priority over a deep link. When extras is null, DDL must not
     * be null, because isEmpty is called on it.
     */
    public static void callFeed(Context context, Bundle extras, String DDL) {
        Intent intent;
        if (ZenrilixApplication.currentUser.getMainActivity() != null) {
            intent = new Intent(context, ZenrilixApplication.currentUser.getMainActivity().getClass());
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        if (extras != null) {
            intent.putExtra("bundle_extra", extras);
        } else if (!DDL.isEmpty()) {
            intent.putExtra("deep_link_extra", DDL);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void callMessageActivity(Activity activity, String message, String photo) {
        Intent intent = new Intent(activity, MessageActivity.class);
        intent.putExtra("pic_extra", photo);
        intent.putExtra("message_extra", message);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fadein, R.anim.nothing);
    }


    /**
     * Schedules one run of ZenrilixHelperWorker for the next day, and only when the unsaved-photos
     * notification setting is on.
     */
    public static void createWorkerTaskForHelper() {

        if (PreferencesUtils.isUnsavedNotificationEnabled()) {

            int interval = 0;
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(ZenrilixApplication.currentUser.getApplicationContext()));

            // next becomes tomorrow's date, rebuilt by DateUtils.createDate from its day, month
            // and year with 11 as the last argument. The delay is the gap between that moment and
            // now.
            Calendar next = Calendar.getInstance();
            next.setTime(Calendar.getInstance().getTime());
            next.add(Calendar.DAY_OF_MONTH, 1);
            next.setTime(DateUtils.createDate(next.get(Calendar.DAY_OF_MONTH), next.get(Calendar.MONTH), next.get(Calendar.YEAR), 11));

            Calendar now = Calendar.getInstance();
            now.setTime(Calendar.getInstance().getTime());

            // The gap is in milliseconds and is cast to int before the conversion. For example,
            // 82,800,000 ms gives 82,800 seconds.
            long diff = next.getTime().getTime() - now.getTime().getTime();
            interval = (int) diff;
            //convert to seconds
            final int seconds = ((int) (TimeUnit.MILLISECONDS.toSeconds(interval)));

            // When the target time is not after now, nothing is scheduled.
            if (seconds > 0) {
                // The job may run anywhere from the computed second up to 30 seconds later, for
                // example between 82,800 and 82,830 seconds from now.
                Trigger myTrigger = Trigger.executionWindow(seconds, seconds + 30);
                // Lifetime FOREVER keeps the job across device reboots, and
                // setReplaceCurrent(true) replaces any pending job with the tag "zenrilix_helper",
                // so repeated calls leave only one scheduled run. mustSchedule throws if the
                // dispatcher cannot schedule it.
                Job job = dispatcher.newJobBuilder()
                        .setLifetime(Lifetime.FOREVER)
                        .setService(ZenrilixHelperWorker.class)
                        .setTag("zenrilix_helper")
                        .setRecurring(false)
                        .setReplaceCurrent(true)
                        .setTrigger(myTrigger)
                        .build();

                dispatcher.mustSchedule(job);
            }
        }
    }

    /**
     * "date_extra" is added only for a positive timestamp. A value of 0 or below means no date is
     * passed.
     */
    public static void callZenrilixHelper(Context context, long timeStamp, String enterFrom) {
        Intent intent = new Intent(context, ZenrilixAlbumsHelper.class);
        intent.putExtra("from", enterFrom);
        if (timeStamp > 0) {
            intent.putExtra("date_extra", timeStamp);
        }
        context.startActivity(intent);
    }

    /**
     * "profile_user_id" carries the whole User object. "search text" keeps its space in the key.
     */
    public static void callProfile(Activity activity, User user, String enterFrom, String searchText) {
        Intent intent = new Intent(activity, NewProfileActivity.class);
        intent.putExtra("profile_user_id", user);
        intent.putExtra("search text", searchText);
        intent.putExtra("enter_from", enterFrom);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.nothing);
    }


    /**
     * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncation. For
     * example, 16 dp at density 2.75 gives 44.0 + 0.5, which is 44.
     */
    public static int getDpInPixels(int dp, Activity activity) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

    /**
     * The list is sent only when it holds posts. Without it, AllPicsActivity gets only the origin
     * name under "query_data_extra".
     */
    public static void callSeeAllPosts(Activity activity, ArrayList<Posts> posts, String originName) {
        Intent intent = new Intent(activity, AllPicsActivity.class);
        if (posts != null && posts.size() > 0) { //Send array of posts
            intent.putExtra("post_id_extra", posts);
        }
        intent.putExtra("query_data_extra", originName);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.nothing);
    }


    /**
     * Shortens a TextView to a tappable "see more" form and expands it back. The full text is
     * stored in the view's tag on the first call, and both directions restore from it. Work waits
     * for a global layout pass, because line counts and line ends are only known after layout.
     * maxLine 0 cuts after the first line, a positive maxLine cuts after that many lines, and -1
     * shows the full text with the label appended.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {
        if (tv != null && tv.getText().length() > 0) {
            // The tag is set only once, so later calls made after the text was already shortened
            // still restore the original full text.
            if (tv.getTag() == null) {
                tv.setTag(tv.getText());
            }
            ViewTreeObserver vto = tv.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // Only text with more than three lines is changed. Shorter text keeps its
                    // listener and is left as it is.
                    if (tv.getLineCount() > 3) {
                        ViewTreeObserver obs = tv.getViewTreeObserver();
                        // The listener removes itself before calling setText, because setText
                        // causes another layout pass that would otherwise run this code again.
                        obs.removeGlobalOnLayoutListener(this);
                        int lineEndIndex;
                        String text;
                        if (maxLine == 0) {
                            lineEndIndex = tv.getLayout().getLineEnd(0);
                            // Drops expandText.length() - 1 characters before the line end to make
                            // room for " " + expandText, never going below 0. For example, a line
                            // end of 40 with an 8-character label keeps 33 characters.
                            text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() + 1)) + " " + expandText;
                            tv.setText(text);
                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                            // The shortened plain string is parsed with Html.fromHtml and then
                            // given a clickable span over the label by
                            // addClickablePartTextViewResizable.
                            tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                        } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                            // getLineEnd(maxLine - 1) is the character index just past the last
                            // kept line. For example, with maxLine 3 it is the end of the third
                            // line.
                            lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                            text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() + 1)) + " " + expandText;
                            tv.setText(text);
                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                            tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                        } else {
                            // This branch covers maxLine -1, used when expanding, and any count
                            // the text does not reach. The full text is kept and the label is
                            // appended after the last line's end.
                            lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                            text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                            tv.setText(text);
                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                            tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                        }
                    }
                }
            });
        }

    }

    /**
     * Makes the first occurrence of the label clickable and also sets a click listener on the
     * whole TextView, so a tap anywhere toggles the text. viewMore true expands to the full text
     * with "see less" (maxLine -1). False collapses back to three lines with "see more". The
     * maxLine parameter does not affect the result. If the label is not in the text, the builder
     * comes back without a span or listener.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int maxLine, final String spanableText, final boolean viewMore) {
        String strSpan = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        final String more = ZenrilixApplication.currentUser.getApplicationContext().getString(R.string.see_more);
        final String less = ZenrilixApplication.currentUser.getApplicationContext().getString(R.string.see_less);

        // contains is checked first because indexOf would return -1 for a missing label, and
        // setSpan would then be given an invalid range.
        if (strSpan.contains(spanableText)) {
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        // The tag holds the full original text that makeTextViewResizable stored,
                        // so each toggle starts from the unshortened string.
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, -1, less, false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, 3, more, true);
                    }
                }
            });
            ssb.setSpan(new MySpannable(false) {

                @Override
                public void onClick(View widget) {
                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, -1, less, false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, 3, more, true);
                    }
                }
            }, strSpan.indexOf(spanableText), strSpan.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

    /**
     * Cancels only the notification that was posted with id 111. Other notifications stay.
     */
    public static void clearUploadCompletedNotification(Activity activity) {
        NotificationManager nMgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(111);

    }

    /**
     * Removes every notification this app has posted.
     */
    public static void clearNotificationCenter(Activity activity) {
        final NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    /**
     * Returns the launch extras when the activity was opened from a notification, identified by a
     * non-empty "type" string. In that case analytics is told so and the notification center is
     * cleared. Otherwise it returns null, and analytics records a plain app open unless the launch
     * carries "logout_extra".
     */
    public static Bundle checkForNotifications(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            if (extras.get("type") != null && !extras.getString("type").isEmpty()) {
                ZenrilixApplication.analytics.identifyUserFromNotifications(true);
                ZenrilixUtils.clearNotificationCenter(activity);
                return extras;
            } else if (!extras.getBoolean("logout_extra", false)) { // Update analytics that user came just by picking the app
                ZenrilixApplication.analytics.identifyUserFromNotifications(false);
            }
        } else { // Update analytics that user came just by picking the app
            ZenrilixApplication.analytics.identifyUserFromNotifications(false);
        }
        return null;
    }

    /**
     * Loads the profile picture through BitmapUtils when the user is valid and has a non-empty
     * profile_pic. Otherwise it shows the bundled placeholder, so the view never keeps an image
     * from a previous user.
     */
    public static void setProfilePicForUser(User user, CircleImageView mImageView, Context context, boolean useCahce) {
        if (NullUtils.checkIfUserAlright(user) && !TextUtils.isEmpty(user.profile_pic)) {
            BitmapUtils.setProfilePic(context, mImageView, user.profile_pic, useCahce);
        } else {
            mImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.user_place_holder));
        }
    }

    /**
     * True when the album has no real cover yet, meaning the value is empty or equals the stored
     * no-cover URL, and the current user still has posts uploading for this album. Callers then
     * show the "getting album ready" image instead.
     */
    private static boolean showPreparingCoverPhoto(String cover, String albumId) {
        return (TextUtils.isEmpty(cover) || cover.equals("https://firebasestorage.googleapis.com/v0/b/your-project.appspot.com/o/covers%2Fplaceholder_no_cover_6.png?alt=media&token=YOUR_STORAGE_TOKEN"))
                && ZenrilixApplication.currentUser.getCountOfPostsDuringUpload() > 0
                && ZenrilixApplication.currentUser.isStillUploadingPostsForAlbum(albumId);
    }

    /**
     * Shows an album cover in three ways. With a cover already on the album it loads that cover.
     * Otherwise it fetches the cover from FirebaseUtils and, on reply, shows the fetched cover,
     * the "getting ready" image, or the local no-cover drawable. It writes the chosen URL back
     * into album.cover_photo, so later calls with the same object skip the fetch.
     */
    public static void setCoverPhotoForAlbum(final Album album, final Context context, final ImageView image) {

        if (NullUtils.checkAlbum(album) && !TextUtils.isEmpty(album.cover_photo)) {
            // With a non-empty cover, this is true only when the cover equals the no-cover URL and
            // uploads for this album are still running.
            if (showPreparingCoverPhoto(album.cover_photo, album.object_id)) {
                album.cover_photo = "https://firebasestorage.googleapis.com/v0/b/your-project.appspot.com/o/covers%2Fplaceholder_getting_album_ready.png?alt=media&token=YOUR_STORAGE_TOKEN";
            }
            BitmapUtils.setPicFromUrl(context, image, album.cover_photo, null, "", -1, null);
        } else {
            // The result arrives asynchronously, so the image view and album are updated whenever
            // the callback runs, not before this method returns.
            FirebaseUtils.getAlbumCoverPhoto(album.object_id, new GetStringListener() {
                @Override
                public void done(String cover) {
                    if (TextUtils.isEmpty(cover)) {
                        if (showPreparingCoverPhoto(album.cover_photo, album.object_id)) {
                            album.cover_photo = "https://firebasestorage.googleapis.com/v0/b/your-project.appspot.com/o/covers%2Fplaceholder_getting_album_ready.png?alt=media&token=YOUR_STORAGE_TOKEN";
                            BitmapUtils.setPicFromUrl(context, image, album.cover_photo, null, "", -1, null);
                        } else {
                            image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder_no_cover_6));
                        }
                    } else {
                        // The fetched cover is tested again, so a no-cover URL coming back from
                        // the server while uploads are running is also replaced by the "getting
                        // ready" image.
                        if (showPreparingCoverPhoto(cover, album.object_id)) {
                            album.cover_photo = "https://firebasestorage.googleapis.com/v0/b/your-project.appspot.com/o/covers%2Fplaceholder_getting_album_ready.png?alt=media&token=YOUR_STORAGE_TOKEN";
                        } else {
                            album.cover_photo = cover;
                        }
                        BitmapUtils.setPicFromUrl(context, image, album.cover_photo, ContextCompat.getDrawable(context, R.drawable.placeholder_no_cover_6), "", -1, null);
                    }

                }
            });
        }

    }

    /**
     * The slide transition applies only when the context is an Activity. From another context the
     * default animation is used.
     */
    public static void callSearch(Context context) {
        Intent intent = new Intent(context, ExploreActivity.class);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.nothing);
        }
    }

    /**
     * The checks short-circuit in order, so the user id is compared only after the post and its
     * user pass the NullUtils checks.
     */
    public static boolean isUserPost(Posts mPost) {
        return NullUtils.checkPosts(mPost)
                && NullUtils.checkIfUserAlright(mPost.user)
                && mPost.user.object_id.equals(ZenrilixApplication.currentUser.getUid());
    }

    public static void callAlbumSelection(Activity activity, Album mAlbum) {
        ZenrilixApplication.analytics.enterZenrilixCreator(mAlbum);
        Intent intent = new Intent(activity, AlbumSelectionActivity.class);
        intent.putExtra("album", mAlbum);
        activity.startActivity(intent);
    }

    /**
     * Every extra except type, enter_from and origin is optional. A zero color, a null post and
     * empty strings are all left out. enterFrom is written under both enter_from and origin.
     */
    public static void callAlbumActivity(Posts mPost, Activity activity, int color, String enterFrom, String category, int type, String album_id, String section_name) {
        Intent intent = new Intent(activity, NewAlbumPageActivity.class);
        intent.putExtra("type", type);
        if (mPost != null) {
            intent.putExtra("post_to_view", mPost);
        }
        if (!TextUtils.isEmpty(album_id)) {
            intent.putExtra("object_id_extra", album_id);
        }
        intent.putExtra("enter_from", enterFrom);
        intent.putExtra("origin", enterFrom);
        if (color != 0) {
            intent.putExtra("bg_color", color);
        }
        if (!TextUtils.isEmpty(category)) {
            intent.putExtra("category extra", category);
        }
        if (!TextUtils.isEmpty(section_name)) {
            intent.putExtra("section_name_extra", section_name);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_from_bottom, R.anim.nothing);
    }

    /**
     * The Yes button requests the storage write permission with request code 100, and the answer
     * reaches the activity's onRequestPermissionsResult. Below API 23 it does nothing, because
     * permissions are granted at install. No turns the save-photos preference off.
     */
    public static void askForPermissionToSaveImage(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog);
        builder.setMessage(activity.getString(R.string.save_photos_question))
                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        PreferencesUtils.changeSavePhotosStatus(false);
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Looks the post up again by id. A null reply means it no longer exists, and a dialog is shown
     * whose OK button finishes the calling activity.
     */
    public static void postHasBeenDeleted(final Activity activity, Posts post) {
        FirebaseUtils.getPostByObjectId(activity, post.object_id, new GetPostCallListener() {
            @Override
            public void done(Posts getPost) {
                if (getPost == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog);
                    builder.setMessage(activity.getString(R.string.post_deleted))
                            .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    activity.finish();
                                    dialog.dismiss();
                                }
                            });
                    // Any exception from show is swallowed. The reply can arrive after the
                    // activity's window is gone, and then showing the dialog throws.
                    try {
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * The fragment to host is named by a string under "fragment_extra".
     */
    public static void callFragmentHolder(Activity activity, String fragment) {
        Intent intent = new Intent(activity, FragmentHolderActivity.class);
        intent.putExtra("fragment_extra", fragment);
        activity.startActivity(intent);
    }

    public static void callSettingsActivity(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.nothing);
    }

    /**
     * toggleSoftInput switches the keyboard state rather than forcing it open, so the result
     * depends on whether the keyboard is already showing.
     */
    public static void showKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * The user is stored as one object under "zenrilix_user_object" in the private
     * "zenrilix_shared_space" preferences. A null user writes nothing.
     */
    public static void saveUser(Context context, User user) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "zenrilix_shared_space", Context.MODE_PRIVATE);
        if (user != null) {
            complexPreferences.putObject("zenrilix_user_object", user);
            complexPreferences.commit();
        }
    }

    /**
     * Clears the in-memory user and writes a User whose id is "-1", the value loadUser reads as
     * "no signed-in user".
     */
    public static void cleanActiveUser() {
        ZenrilixApplication.currentUser.setCurrentUser(null);
        saveUser(ZenrilixApplication.currentUser.getApplicationContext(), new User("-1", "", ""));
    }

    /**
     * Sets the in-memory user and the stored copy together. Null is ignored.
     */
    public static void setActiveUser(User user) {
        if (user != null) {
            ZenrilixApplication.currentUser.setCurrentUser(user);
            saveUser(ZenrilixApplication.currentUser.getApplicationContext(), user);
        }
    }

    /**
     * Writes the "-1" user to storage only. Unlike cleanActiveUser it leaves currentUser's
     * in-memory user as it is.
     */
    public static void clearUser() {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(ZenrilixApplication.currentUser.getApplicationContext(), "zenrilix_shared_space", Context.MODE_PRIVATE);
        complexPreferences.putObject("zenrilix_user_object", new User("-1", "", ""));
        complexPreferences.commit();
    }

    /**
     * Restores the signed-in user at startup. It returns false for a missing stored object, the
     * "-1" marker, or any exception, including a null object_id. On success it sets the current
     * user and asks FirebaseUtils to refresh that user's info.
     */
    public static boolean loadUser(Context context) {
        try {
            User mUser = ComplexPreferences.getComplexPreferences(context, "zenrilix_shared_space", Context.MODE_PRIVATE).getObject("zenrilix_user_object", User.class);
            if (mUser == null || mUser.object_id.equals("-1")) {
                return false;
            }
            if (mUser != null) {
                if (mUser.object_id != null) {
                    ZenrilixApplication.currentUser.setCurrentUser(mUser);
                    FirebaseUtils.updateUserInfo(mUser.object_id);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void changeSizeOfLayout(View view, final float pivotY, boolean isExpand) {
        int height = view.getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = view.getLayoutParams().height / 2;
    }

    /**
     * Replaces the view's layout params with new LinearLayout params: width MATCH_PARENT, height 0
     * and the given weight, so the parent's weight alone sets the height. Any margins set before
     * are dropped.
     */
    public static void setLayoutWeight(View view, float weight) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, weight
        );
        view.setLayoutParams(param);
    }

    /**
     * Pulls a view up by a share of its measured height using a negative top margin. For example,
     * height 400 with remove 0.25 gives a top margin of -100. isExpanding false resets the margin
     * to 0. Only Relative and Linear layout params are handled, and for any other type nothing
     * happens.
     */
    public static void collapseOrExpand(View view, float remove, boolean isExpanding) {
        int height = view.getHeight();
        int removeHeight = (int) (height * remove);
        if (!isExpanding) {
            removeHeight = 0;
        }
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams paramRelative = (RelativeLayout.LayoutParams) view.getLayoutParams();
            paramRelative.setMargins(0, -1 * removeHeight, 0, 0);
            view.setLayoutParams(paramRelative);
        } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams paramLiner = (LinearLayout.LayoutParams) view.getLayoutParams();
            paramLiner.setMargins(0, -1 * removeHeight, 0, 0);
            view.setLayoutParams(paramLiner);
        }
    }

    /**
     * The window token comes from the focused view, so nothing happens when no view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
        }

    }

    /**
     * Only tests for an "@" anywhere in the text. validateEmail performs the full pattern check.
     */
    public static boolean isEmail(String text) {
        return text.contains("@");
    }

    public static boolean validateEmail(String email) {
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

    /**
     * Lower-cases the input first, so "Ab_1" passes. Only letters a to z, digits, underscore and
     * hyphen are allowed, and at least one character is needed. username must not be null.
     */
    public static boolean validateUsername(String username) {
        return Pattern.matches("^[a-z0-9_-]+", username.toLowerCase());
    }

    /**
     * On press, the background is darkened with 0x22000000, black at alpha 0x22 (34 of 255), drawn
     * over it with SRC_ATOP. The filter is cleared on release or cancel.
     */
    public static void changeButtonColorsOnClick(final View button) {
        button.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        button.getBackground().setColorFilter(0x22000000, PorterDuff.Mode.SRC_ATOP);
                        button.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        button.getBackground().clearColorFilter();
                        button.invalidate();
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own click listener
                // still fires.
                return false;
            }
        });
    }

    /**
     * Same press effect as changeButtonColorsOnClick, but applied to the ImageView's drawable
     * instead of its background. The view must have a drawable set.
     */
    public static void setImageClickEvent(final ImageView view) {
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().setColorFilter(0x22000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
    }

    public static void copyToClipboard(Activity activity, String albumId, boolean isJoined) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip text is the share link built with channel "copy", with "copy_link" appended
        // directly after it.
        android.content.ClipData clip = android.content.ClipData.newPlainText("", getShareLink(activity, albumId, isJoined, "copy") + "copy_link");
        clipboard.setPrimaryClip(clip);
        ZenrilixApplication.analytics.copyLink();
        Toast.makeText(activity, activity.getResources().getString(R.string.copied_link), Toast.LENGTH_LONG).show();
    }


    /**
     * Cycles through seven colors by index modulo 7. For example, index 9 gives 2, which is
     * share_instegram. A negative index gives a negative remainder and falls through to
     * share_zenrilix.
     */
    public static int getColorForAlbumList(Activity activity, int index) {
        switch (index % 7) {
            case 0:
                return ContextCompat.getColor(activity, R.color.share_facebook);
            case 1:
                return ContextCompat.getColor(activity, R.color.share_viber);
            case 2:
                return ContextCompat.getColor(activity, R.color.share_instegram);
            case 3:
                return ContextCompat.getColor(activity, R.color.share_messanger);
            case 4:
                return ContextCompat.getColor(activity, R.color.share_whatsapp);
            case 5:
                return ContextCompat.getColor(activity, R.color.share_more);
            case 6:
                return ContextCompat.getColor(activity, R.color.share_sms);
            case 7:
                return ContextCompat.getColor(activity, R.color.share_twitter);
            case 8:
                return ContextCompat.getColor(activity, R.color.share_zenrilix);
        }
        return ContextCompat.getColor(activity, R.color.share_zenrilix);
    }

    /**
     * Returns the cached drawable for a known non-empty id. Otherwise it picks a random entry of
     * the grads resource array and caches it under id, so the same id gets the same drawable on
     * later calls.
     */
    public static Drawable getRandomGradColor(Context mContext, String id) {
        if (TextUtils.isEmpty(id) || grads.get(id) == null) {
            TypedArray grad = mContext.getResources().obtainTypedArray(R.array.grads);
            // returnRandomNumber excludes its upper bound, so grad.length() yields a valid index
            // from 0 to length - 1.
            Drawable colorDrawable = grad.getDrawable(returnRandomNumber(0, grad.length()));
            grad.recycle();
            grads.put(id, colorDrawable);
            return colorDrawable;
        } else {
            return grads.get(id);
        }
    }

    /**
     * Same caching scheme as getRandomGradColor, but using the rainbow integer array.
     */
    public static int getRandomColor(Context mContext, String id) {
        if (TextUtils.isEmpty(id) || colors.get(id) == null) {
            int[] colorArray = mContext.getResources().getIntArray(R.array.rainbow);
            int colorNum = returnRandomNumber(0, colorArray.length);
            int color = colorArray[colorNum];
            // Empty ids are not cached, so each call with an empty id can return a different
            // color.
            if (!TextUtils.isEmpty(id)) {
                colors.put(id, color);
            }
            return color;
        } else {
            return colors.get(id);
        }
    }


    /**
     * Returns a value from min inclusive to max exclusive. For example, (0, 5) gives 0 to 4. When
     * max equals min, Random.nextInt(0) throws IllegalArgumentException.
     */
    public static int returnRandomNumber(int min, int max) {
        return new Random().nextInt(max - min) + min;
    }

    /**
     * finish comes first and the exit animation right after, with the entering screen set to
     * "nothing". An unknown side keeps the system's default transition.
     */
    public static void closeActivity(Activity activity, int side) {
        activity.finish();
        switch (side) {
            case BACK_LEFT:
                activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out_left);
                break;
            case BACK_RIGHT:
                activity.overridePendingTransition(R.anim.nothing, R.anim.slide_right);
                break;
            case SLIDE_DOWN:
                activity.overridePendingTransition(R.anim.nothing, R.anim.slide_down);
                break;
            case SLIDE_UP:
                activity.overridePendingTransition(R.anim.nothing, R.anim.slide_up);
                break;
            case SLIDE_LEFT:
                activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out_left);
                break;
            case SLIDE_RIGHT:
                activity.overridePendingTransition(R.anim.nothing, R.anim.slide_right);
                break;
        }
    }


    /**
     * objectId must not be null, because equals is called on it.
     */
    public static boolean isCurrentUser(String objectId) {
        return objectId.equals(ZenrilixApplication.currentUser.getUid());
    }

    /**
     * Turns each snapshot child into a StoryUpdate item. The child key becomes story_id, and the
     * album cover is set on it. A child that fails to decode, or that throws later, for example
     * through a missing creator, is skipped by the empty catch.
     */
    public static ArrayList<FeedItem> createStoriesFromResults(DataSnapshot dataSnapshot, boolean skipFirst) {
        ArrayList<FeedItem> feed = new ArrayList<>();
        for (DataSnapshot entry : dataSnapshot.getChildren()) {
            try {
                final StoryUpdate story = entry.getValue(StoryUpdate.class);
                if (story != null) {
                    story.setAlbumCover();
                    story.story_id = entry.getKey();
                    // Inserting at index 0 builds the list in reverse of the snapshot's child
                    // order, so the last child comes first.
                    feed.add(0, new FeedItem(story));
                    // The current user's own name and picture are copied in at once. For other
                    // creators, FirebaseUtils updates the same story object asynchronously, so
                    // items in the returned list may change after this method returns.
                    if (story.creator.object_id.equals(ZenrilixApplication.currentUser.getUid())) {
                        story.creator.user_name = ZenrilixApplication.currentUser.getCurrentUser().user_name;
                        story.creator.profile_pic = ZenrilixApplication.currentUser.getCurrentUser().profile_pic;
                    } else {
                        FirebaseUtils.updateUsernameAndProfile(story.creator.object_id,
                                new OnUserUpdateListener() {
                                    @Override
                                    public void done(String profilePic, String userName, String object_id) {
                                        story.creator.setUserAfterUpdate(userName, profilePic, object_id);
                                    }
                                });
                    }
                }
            } catch (Exception e) {

            }
        }
        // Because the list is reversed, skipFirst drops the last child of the snapshot, when the
        // list has one.
        if (skipFirst && !feed.isEmpty()) {
            feed.remove(0);
        }
        return feed;
    }

    /**
     * Same flow as createStoriesFromResults for AlbumUpdate values: reversed order, update key
     * from the child key, and the post author refreshed from the current user or asynchronously.
     * Any exception for a child skips only that child.
     */
    public static ArrayList<FeedItem> createUpdatesFromResults(DataSnapshot dataSnapshot, boolean skipFirst) {
        ArrayList<FeedItem> feed = new ArrayList<>();
        for (DataSnapshot entry : dataSnapshot.getChildren()) {
            try {
                final AlbumUpdate update = entry.getValue(AlbumUpdate.class);
                update.setAlbumCover();
                update.updateKey = entry.getKey();
                if (update != null) {
                    feed.add(0, new FeedItem(update));
                    if (update.post.user.object_id.equals(ZenrilixApplication.currentUser.getUid())) {
                        update.post.user.user_name = ZenrilixApplication.currentUser.getCurrentUser().user_name;
                        update.post.user.profile_pic = ZenrilixApplication.currentUser.getCurrentUser().profile_pic;
                    } else {
                        FirebaseUtils.updateUsernameAndProfile(update.post.user.object_id,
                                new OnUserUpdateListener() {
                                    @Override
                                    public void done(String profilePic, String userName, String object_id) {
                                        update.post.user.setUserAfterUpdate(userName, profilePic, object_id);
                                    }
                                });
                    }
                }
            } catch (Exception e) {

            }
        }
        if (skipFirst && !feed.isEmpty()) {
            feed.remove(0);
        }
        return feed;
    }

    public static void showDialogWithEditText(final Activity activity, String title, String okText, final DialogListener callBack) {

        final FontableEditText input = new FontableEditText(activity);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(title);
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callBack != null) {
                    callBack.done(input.getText().toString());
                }
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.cancel_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.setView(input);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        dialog.show();
    }

    /**
     * Builds reversed AlbumUpdate items with setAlbumProperties, without refreshing any user
     * fields. Any child that throws is skipped.
     */
    public static ArrayList<FeedItem> createAlbumFeedFromResults(DataSnapshot dataSnapshot, boolean skipFirst) {
        ArrayList<FeedItem> feed = new ArrayList<>();
        for (DataSnapshot entry : dataSnapshot.getChildren()) {
            try {
                final AlbumUpdate update = entry.getValue(AlbumUpdate.class);
                update.setAlbumProperties();
                if (update != null) {
                    feed.add(0, new FeedItem(update));
                }
            } catch (Exception e) {

            }
        }
        if (skipFirst && !feed.isEmpty()) {
            feed.remove(0);
        }
        return feed;
    }

    /**
     * Turns each child into a post item of type 0, in reverse snapshot order. The author's name
     * and picture come from the current user for their own posts, or are refreshed asynchronously
     * for others. A null post throws at updateCommentsNum and is skipped by the catch.
     */
    public static ArrayList<FeedItem> createFeedFromResults(DataSnapshot dataSnapshot, boolean skipFirst) {
        ArrayList<FeedItem> feed = new ArrayList<>();
        for (DataSnapshot entry : dataSnapshot.getChildren()) {
            try {
                final Posts post = entry.getValue(Posts.class);
                if (post != null) { //Try to update user
                    if (post.user != null) {
                        if (post.user.object_id.equals(ZenrilixApplication.currentUser.getUid())) {
                            post.user.user_name = ZenrilixApplication.currentUser.getCurrentUser().user_name;
                            post.user.profile_pic = ZenrilixApplication.currentUser.getCurrentUser().profile_pic;
                        } else {
                            FirebaseUtils.updateUsernameAndProfile(post.user.object_id,
                                    new OnUserUpdateListener() {
                                        @Override
                                        public void done(String profilePic, String userName,
                                                         String object_id) {
                                            post.user.setUserAfterUpdate(userName, profilePic, object_id);
                                        }
                                    });
                        }
                    }
                }
                post.updateCommentsNum();
                feed.add(0, new FeedItem(post, 0));
            } catch (Exception e) {

            }
        }
        if (skipFirst && !feed.isEmpty()) {
            feed.remove(0);
        }
        return feed;
    }

    /**
     * Same flow as createFeedFromResults, but it builds ProfileItem entries and does not call
     * updateCommentsNum. skipFirst likewise drops the first item of the reversed list.
     */
    public static ArrayList<ProfileItem> createProfileFromResult(DataSnapshot dataSnapshot, boolean skipFirst, boolean isOpenProfile) {
        ArrayList<ProfileItem> feed = new ArrayList<>();
        for (DataSnapshot entry : dataSnapshot.getChildren()) {
            try {
                final Posts post = entry.getValue(Posts.class);
                if (post != null) { //Try to update user
                    if (post.user != null) {
                        if (post.user.object_id.equals(ZenrilixApplication.currentUser.getUid())) {
                            post.user.user_name = ZenrilixApplication.currentUser.getCurrentUser().user_name;
                            post.user.profile_pic = ZenrilixApplication.currentUser.getCurrentUser().profile_pic;
                        } else {
                            FirebaseUtils.updateUsernameAndProfile(post.user.object_id,
                                    new OnUserUpdateListener() {
                                        @Override
                                        public void done(String profilePic, String userName,
                                                         String object_id) {
                                            post.user.setUserAfterUpdate(userName, profilePic, object_id);
                                        }
                                    });
                        }
                    }
                }
                feed.add(0, new ProfileItem(post, 0));
            } catch (Exception e) {

            }
        }
        if (skipFirst && !feed.isEmpty()) {
            feed.remove(0);
        }
        return feed;
    }

    /**
     * The listener is handed over through the static MenuActivity.listener field, not the intent.
     * Each call replaces the listener set by the one before.
     */
    public static void showAlbumMenu(Context context, Album mAlbum, String enterFrom, FeedAdapterListener mListener) {
        Intent intent = new Intent(context, MenuActivity.class);
        intent.putExtra("album", mAlbum);
        intent.putExtra("enter_from", enterFrom);
        MenuActivity.listener = mListener;
        context.startActivity(intent);
    }

    public static void showMenuFeed(Context context, boolean isRecommended, Posts mPost, int position, FeedAdapterListener listener, String enterFrom) {

        Intent intent = new Intent(context, MenuActivity.class);
        intent.putExtra("post_upload", mPost);
        intent.putExtra("is_recommanded", isRecommended);
        intent.putExtra("post_position", position);
        intent.putExtra("enter_from", enterFrom);
        context.startActivity(intent);
        // The listener is assigned after startActivity. This still reaches the menu, because the
        // activity is created later on the main thread.
        MenuActivity.listener = listener;

    }

    /**
     * Formats the share_album_link string resource with the album id, the current user's id and
     * the channel name, for example "copy".
     */
    public static String getShareLink(Activity activity, String album_id, boolean isJoined, String channel) {

        String link = activity.getResources().getString(R.string.share_album_link,
                album_id,
                ZenrilixApplication.currentUser.getUid(),
                channel);

        return link;

    }

    /**
     * Picks one of three templates by the album name: just created, created earlier, or an
     * invitation to join. Each result ends with a newline.
     */
    public static String getShareString(Activity activity, String user_name, boolean isJoined, String album_name, boolean createdAlbum, boolean just_created) {
        String textToShare;
        if (createdAlbum) {
            if (just_created) {
                textToShare = activity.getResources().getString(R.string.share_text_just_created, album_name) + "\n";
                return textToShare;
            } else {
                textToShare = activity.getResources().getString(R.string.share_text, album_name) + "\n";
                return textToShare;
            }

        } else {
            textToShare = activity.getResources().getString(R.string.share_text_to_join, album_name) + "\n";
            return textToShare;
        }

    }

    /**
     * Puts link in place of every "*link*" marker and turns each literal two-character "\n" into a
     * real newline. For example, "Join *link*\\nNow" becomes "Join " + link, a line break, then
     * "Now".
     */
    public static String addLinkToText(String text, String link) {
        String newText = text.replace("*link*", link);
        newText = newText.replace("\\n", "\n");
        return newText;
    }


    /**
     * Shares an album link through the channel picked by type: 1 uses sendMessageFromWhatsapp, 3
     * opens the system chooser, 4 opens SMS, 5 uses FacebookUtils, and 2 does nothing. Each
     * channel logs analytics first. When shareShortLink is on, the long link is first turned into
     * a short dynamic link and sharing happens in the callback. mAlbum must not be null then,
     * because its cover_photo is read.
     */
    public static void shareTo(int type, final Album mAlbum, final Activity activity, String link, final String origin, final CallbackManager callBackManager, final String text, final Uri thumbnailURI) {

        String album_name = "";
        String album_id = "";
        String created_id = "";
        String user_name = ZenrilixApplication.currentUser.getCurrentUser().user_name;

        if (mAlbum != null) {
            if (mAlbum != null) {
                if (!TextUtils.isEmpty(mAlbum.object_id)) {
                    album_id = mAlbum.object_id;
                }
                if (!TextUtils.isEmpty(mAlbum.album_name)) {
                    album_name = mAlbum.album_name;
                }
            }
            if (!TextUtils.isEmpty(mAlbum.created_user_id)) {
                created_id = mAlbum.created_user_id;
            }
        }

        // The analytics_off marker is appended before any shortening, so it is also carried inside
        // the short link.
        if (!ZenrilixApplication.analytics.shouldSend()) {
            link += "&analytics_off=true";
        }

        // This message is sent only as the description for the dynamic link. The text the user
        // shares comes from the text template with its "*link*" marker.
        final String message = user_name + " invites you to join the " + album_name + " album on Zenrilix";
        switch (type) {
            case 1:
                ZenrilixApplication.analytics.shareOn(created_id, album_name, album_id, "wa", origin);
                if (ZenrilixApplication.shareShortLink) {
                    FirebaseUtils.getShortDynamicLink(link, message, mAlbum.cover_photo, new GetStringListener() {
                        @Override
                        public void done(String shortLink) {
                            String fullText = addLinkToText(text, shortLink);
                            sendMessageFromWhatsapp(fullText, activity, null, thumbnailURI);
                        }
                    });
                } else {
                    String fullText = addLinkToText(text, link);
                    sendMessageFromWhatsapp(fullText, activity, null, thumbnailURI);
                }
                break;
            case 2:
                break;
            case 3:
                ZenrilixApplication.analytics.shareOn(created_id, album_name, album_id, "others", origin);
                if (ZenrilixApplication.shareShortLink) {
                    FirebaseUtils.getShortDynamicLink(link, message, mAlbum.cover_photo, new GetStringListener() {
                        @Override
                        public void done(String shortLink) {
                            String fullText = addLinkToText(text, shortLink);
                            shareToOthers(fullText, activity, thumbnailURI);
                        }
                    });
                } else {
                    String fullText = addLinkToText(text, link);
                    shareToOthers(fullText, activity, thumbnailURI);
                }
                break;
            case 4:
                ZenrilixApplication.analytics.shareOn(created_id, album_name, album_id, "sms", origin);
                if (ZenrilixApplication.shareShortLink) {
                    FirebaseUtils.getShortDynamicLink(link, message, mAlbum.cover_photo, new GetStringListener() {
                        @Override
                        public void done(String shortLink) {
                            String fullText = addLinkToText(text, shortLink);
                            sendSmsToContact("", fullText, activity, origin);
                        }
                    });
                } else {
                    String fullText = addLinkToText(text, link);
                    sendSmsToContact("", fullText, activity, origin);
                }
                break;
            case 5:
                ZenrilixApplication.analytics.shareOn(created_id, album_name, album_id, "messanger", origin);
                if (ZenrilixApplication.shareShortLink) {
                    FirebaseUtils.getShortDynamicLink(link, message, mAlbum.cover_photo, new GetStringListener() {
                        @Override
                        public void done(String shortLink) {
                            String fullText = addLinkToText(text, shortLink);
                            FacebookUtils.shareWithMessage(fullText, activity, callBackManager);
                        }
                    });
                } else {
                    String fullText = addLinkToText(text, link);
                    FacebookUtils.shareWithMessage(fullText, activity, callBackManager);
                }
                break;
        }
    }

    /**
     * ACTION_VIEW with the mms-sms type opens the messaging app with the link as the message body
     * and no recipient.
     */
    public static void shareViaSma(Activity activity, String link) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", link);
        sendIntent.setType("vnd.android-dir/mms-sms");
        activity.startActivity(sendIntent);
    }

    /**
     * The creator id comes from created_user when it is valid, otherwise from created_user_id,
     * otherwise it is "". Analytics is logged and the album added only when an album is given.
     */
    public static void showZenrilixFriends(Context context, Album album, String enterFrom) {
        Intent intent = new Intent(context, ZenrilixFriendsActivity.class);
        if (album != null) {
            String album_id = album.object_id;
            String album_name = album.album_name;
            String created_id = "";
            if (NullUtils.checkIfUserAlright(album.created_user)) {
                created_id = album.created_user.object_id;
            } else if (!TextUtils.isEmpty(album.created_user_id)) {
                created_id = album.created_user_id;
            }
            ZenrilixApplication.analytics.shareClick(album_name, album_id, "", created_id, enterFrom);
            intent.putExtra("album", album);
        }
        context.startActivity(intent);
    }

    /**
     * Same creator-id fallback as showZenrilixFriends. The share-click event is skipped when
     * entering from "create process". enterFrom must not be null when album is set.
     */
    public static void showShareMenu(Context context, Album album, String enterFrom, boolean isFromFeed) {
        Intent intent = new Intent(context, ShareActivity.class);
        if (album != null) {
            String album_id = album.object_id;
            String album_name = album.album_name;
            String created_id = "";
            if (NullUtils.checkIfUserAlright(album.created_user)) {
                created_id = album.created_user.object_id;
            } else if (!TextUtils.isEmpty(album.created_user_id)) {
                created_id = album.created_user_id;
            }

            if (!enterFrom.equals("create process")) {
                ZenrilixApplication.analytics.shareClick(album_name, album_id, "", created_id, enterFrom);
            }
            intent.putExtra("album", album);
        }
        intent.putExtra("add listener", isFromFeed);
        intent.putExtra("enter_from", enterFrom);
        context.startActivity(intent);
    }

    public static void showInviteMenu(Context context, String enterFrom) {
        Intent intent = new Intent(context, InviteFriendsActivity.class);
        intent.putExtra("enter_from", enterFrom);
        context.startActivity(intent);
    }

    /**
     * The fade-in applies only when the context is an Activity.
     */
    public static void showLikePopUp(Context context) {
        context.startActivity(new Intent(context, LikePopUp.class));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.fadein, R.anim.nothing);
        }
    }

    /**
     * Makes the first occurrence of the user name open that profile, and styles the first
     * occurrence of the post title black, bold font and underlined. Tapping the title runs no
     * action. Both names must appear in text, because indexOf returns -1 otherwise and setSpan
     * rejects the range. context must be an Activity for the profile call.
     */
    public static SpannableString setProfileAndAlbumLink(final Context context, String text, String userName, String postTitle, final User user, final Album post) {

        // FEED COMMENTS CLICKABLE USER NAME
        int startUserName = text.indexOf(userName);
        int endUserName = startUserName + userName.length();
        final View.OnClickListener userClick = new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                ZenrilixUtils.callProfile((Activity) context, user, "feed", "");
            }
        };

        int startPostName = text.indexOf(postTitle);
        int endPostName = startPostName + postTitle.length();
        ClickableSpan postClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.black));
                ds.setTypeface(FontUtils.getFont(context, "lato_black.ttf"));
                ds.setUnderlineText(true);
            }

        };

        String answer = String.format("%s", text);
        SpannableString spannableAnswer = new SpannableString(answer);
        ClickableSpan userSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                userClick.onClick(view);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(ContextCompat.getColor(context, R.color.black));
                textPaint.setTypeface(FontUtils.getFont(context, "lato_black.ttf"));
            }

        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps each span from growing when text is inserted at its
        // edges.
        spannableAnswer.setSpan(userSpan, startUserName, endUserName, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableAnswer.setSpan(postClick, startPostName, endPostName, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableAnswer;

    }

    /**
     * Same user-name link as setProfileAndAlbumLink, using user_input_color. userName must appear
     * in text, and context must be an Activity.
     */
    public static SpannableString setProfileLink(final Context context, String text, String userName, final User user) {

        // FEED COMMENTS CLICKABLE USER NAME
        int startUserName = text.indexOf(userName);
        int endUserName = startUserName + userName.length();
        final View.OnClickListener userClick = new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                ZenrilixUtils.callProfile((Activity) context, user, "feed", "");
            }
        };

        String answer = String.format("%s", text);
        SpannableString spannableAnswer = new SpannableString(answer);
        ClickableSpan userSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                userClick.onClick(view);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(ContextCompat.getColor(context, R.color.user_input_color));
                textPaint.setTypeface(FontUtils.getFont(context, "lato_black.ttf"));
            }

        };
        spannableAnswer.setSpan(userSpan, startUserName, endUserName, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableAnswer;

    }

    /**
     * Links the first occurrence of the user name to the profile and the album name to the given
     * click listener. It returns null when either name is empty or missing from text, so callers
     * must handle null. A null click leaves the album span without an action.
     */
    public static SpannableString spanUserAndAlbum(final Context context, String text, String userName, String albumName, final Album album, final User user, final View.OnClickListener click) {

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(albumName)
                || !text.contains(userName) || !text.contains(albumName)) {
            return null;
        }

        int startAlbumName = text.indexOf(albumName);
        int endAlbumName = startAlbumName + albumName.length();
        int startUserName = text.indexOf(userName);
        int endUserName = startUserName + userName.length();
        // FEED COMMENTS CLICKABLE USER NAME
        final View.OnClickListener userClick = new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                ZenrilixUtils.callProfile((Activity) context, user, "feed", "");
            }
        };

        final View.OnClickListener albumClick = new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                if (click != null) {
                    click.onClick(widget);
                }

            }
        };

        String answer = String.format("%s", text);
        SpannableString spannableAnswer = new SpannableString(answer);

        ClickableSpan userSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                userClick.onClick(view);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(ContextCompat.getColor(context, R.color.user_input_color));
                textPaint.setTypeface(FontUtils.getFont(context, "lato_black.ttf"));
            }

        };


        ClickableSpan albumSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                albumClick.onClick(view);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(ContextCompat.getColor(context, R.color.user_input_color));
                textPaint.setTypeface(FontUtils.getFont(context, "lato_black.ttf"));
            }

        };
        spannableAnswer.setSpan(userSpan, startUserName, endUserName, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableAnswer.setSpan(albumSpan, startAlbumName, endAlbumName, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableAnswer;

    }

    /**
     * Returns null unless both the terms and the privacy phrases appear in text. Otherwise it
     * makes each phrase an underlined blue link that hides the keyboard and opens the matching
     * page.
     */
    public static SpannableString getTermsText(final Activity activity, String text) {

        if ((!text.contains(activity.getString(R.string.log_in_agree_term_of_use))) ||
                (!text.contains(activity.getString(R.string.log_in_agree_privacy_policy)))) {
            return null;
        }

        // The terms phrase is searched from the first "Read". If "Read" is missing, indexOf gives
        // -1 and the search starts from the beginning of the text.
        int read = text.indexOf("Read");
        int startTerms = text.indexOf(activity.getString(R.string.log_in_agree_term_of_use), read);
        int endTerms = startTerms + activity.getString(R.string.log_in_agree_term_of_use).length();
        // The privacy phrase is always searched from the start, and its first occurrence is used.
        int startPolicy = text.indexOf(activity.getString(R.string.log_in_agree_privacy_policy));
        int endPolicy = startPolicy + activity.getString(R.string.log_in_agree_privacy_policy).length();

        final View.OnClickListener termsClick = new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                ZenrilixUtils.callPrivacyOrTerms(activity, true);
            }
        };

        final View.OnClickListener policyClick = new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                ZenrilixUtils.callPrivacyOrTerms(activity, false);
            }
        };

        String answer = String.format("%s", text);
        SpannableString spannableAnswer = new SpannableString(answer);

        ClickableSpan termSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ZenrilixUtils.hideKeyboard(activity);
                termsClick.onClick(view);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(true);
                textPaint.setColor(Color.BLUE);
            }

        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ZenrilixUtils.hideKeyboard(activity);
                policyClick.onClick(view);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(true);
                textPaint.setColor(Color.BLUE);
            }
        };

        spannableAnswer.setSpan(termSpan, startTerms, endTerms, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableAnswer.setSpan(privacySpan, startPolicy, endPolicy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableAnswer;

    }

    /**
     * The thumbnail goes under the "story" key.
     */
    public static void callShareStoryActivity(Context context, Album album, String thumbnail) {
        Intent intent = new Intent(context, ShareStoryActivity.class);
        intent.putExtra("album", album);
        intent.putExtra("story", thumbnail);
        context.startActivity(intent);
    }

    /**
     * The popup gets the whole AppVersion object, and its version number is logged before the
     * popup opens.
     */
    public static void showUpdateVersion(Context context, AppVersion appVersion) {
        ZenrilixApplication.analytics.showPopUpUpdate(appVersion.version_num);
        Intent intent = new Intent(context, UpdateVersionPopUp.class);
        intent.putExtra("app_version_extra", appVersion);
        context.startActivity(intent);
    }

    /**
     * Uses request code 678, the same as callChangeCover, so onActivityResult cannot tell the two
     * screens apart by code alone.
     */
    public static void callEditAlbum(Album album, Activity activity) {
        ZenrilixApplication.analytics.enterEditAlbum(album.album_name, album.object_id);
        Intent intent = new Intent(activity, EditAlbumActivity.class);
        intent.putExtra("album", album);
        activity.startActivityForResult(intent, 678);
    }

    public static void callChangeCover(Album album, Activity activity) {
        Intent intent = new Intent(activity, ChangeCoverActivity.class);
        intent.putExtra("album", album);
        activity.startActivityForResult(intent, 678);
    }

    /**
     * feedback_type 0 opens ReportActivity in report mode, and openTalkToUse uses 1 for the same
     * screen. Only the ids that are non-empty are added.
     */
    public static void openReport(Context context, String post_id_to_report, String comment_id_to_report, String album_id) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("feedback_type", 0);
        if (!TextUtils.isEmpty(comment_id_to_report)) {
            intent.putExtra("comment_id_extra", comment_id_to_report);
        }
        if (!TextUtils.isEmpty(post_id_to_report)) {
            intent.putExtra("post_id_extra", post_id_to_report);
        }
        if (!TextUtils.isEmpty(album_id)) {
            intent.putExtra("album", album_id);
        }
        context.startActivity(intent);
    }

    /**
     * Opens url with whatever app handles ACTION_VIEW for it. No check is made that such an app
     * exists.
     */
    public static void callUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void showStory(Activity activity, String story) {
        callUrl(activity, story);
    }

    /**
     * terms true opens the terms-of-use page, and false opens the privacy policy page.
     */
    public static void callPrivacyOrTerms(Activity activity, boolean terms) {
        String url = "https://photoalbums.example/about-us/terms-of-use-app";
        if (!terms) {
            url = "https://photoalbums.example/about-us/privacy-policy-app";
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Tries the store app first through the market: scheme. When no app can handle that, it falls
     * back to the store's web page. The 0, 0 transition turns off the switch animation.
     */
    public static void openGooglePlay(Activity activity) {
        final String appPackageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Same ReportActivity as openReport, but feedback_type 1. The message and picture are added
     * only when non-empty.
     */
    public static void openTalkToUse(Context context, String messageToUser, String image) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("feedback_type", 1);
        if (!TextUtils.isEmpty(messageToUser)) {
            intent.putExtra("message_extra", messageToUser);
        }
        if (!TextUtils.isEmpty(image)) {
            intent.putExtra("pic_extra", image);
        }
        context.startActivity(intent);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which gives
     * false here.
     */
    private static boolean isPackageExisted(String targetPackage, Activity activity) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Opens the SMS composer filled with the address and the body. from is not used to build the
     * intent.
     */
    public static void sendSmsToContact(String address, String sms, Activity activity, String from) {

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.putExtra("address", address);
        sendIntent.putExtra("sms_body", sms);
        activity.startActivity(sendIntent);
    }

    /**
     * Changes only views whose params support margins. requestLayout is needed for the new margins
     * to take effect.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }


    /**
     * Inserts the bitmap into the device's MediaStore images with the title "Title" and returns
     * the content URI that insertImage gives back.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * The intent is bound to the target package only when it is installed. Otherwise it is left
     * for the system to resolve.
     */
    public static void shareToTwitter(Activity activity, String text) {
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.setType("text/plain");
        tweetIntent.putExtra(Intent.EXTRA_TEXT, text);

        String packageToShareTo = "com.twitter.android";

        if (isPackageExisted(packageToShareTo, activity)) {
            tweetIntent.setPackage(packageToShareTo);
        }
        activity.startActivity(tweetIntent);
    }

    /**
     * Converts bytes to megabytes with float division. For example, 3,145,728 bytes gives 3072 KB,
     * which is 3.0.
     */
    public static float getFileSizeInMb(File fileToSend) {
        return (fileToSend.length() / 1024f) / 1024f;
    }

    /**
     * Same binding rule as shareToTwitter: the named package is used only when installed.
     */
    public static void shareToViber(Activity activity, String text) {
        Intent picIntent = new Intent(Intent.ACTION_SEND);
        picIntent.setType("text/plain");
        picIntent.putExtra(Intent.EXTRA_TEXT, text);
        String packageToShareTo = "com.viber.voip";
        if (isPackageExisted(packageToShareTo, activity)) {
            picIntent.setPackage(packageToShareTo);
        }
        activity.startActivity(picIntent);
    }


    /**
     * path is parsed as a URI and sent as EXTRA_STREAM with the image type through a chooser
     * titled "Share to".
     */
    public static void shareToInstagram(Activity activity, String path) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        //Add the URI and launch the intent.
        Uri uri = Uri.parse(path);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(share, "Share to"));
    }


    /**
     * From API 23 it checks the runtime grant for external storage writing. Below that,
     * permissions are granted at install, so it returns true.
     */
    public static boolean hasWritePermissions(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            // Marshmallow+
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }


    /**
     * Checks the same write-storage permission as hasWritePermissions, with the same API 23 rule.
     */
    public static boolean hasGalleryPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            // Marshmallow+
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }


    /**
     * Always opens the system chooser. An attached URI is added as EXTRA_STREAM while the type
     * stays text/plain.
     */
    public static void shareToOthers(String text, Activity activity, Uri uri) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.setType("text/plain");
        if (uri != null) {
            share.putExtra(Intent.EXTRA_STREAM, uri);
        }
        activity.startActivity(Intent.createChooser(share, activity.getResources().getText(R.string.share_to)));
    }

    /**
     * Parses "left top right bottom" separated by single spaces, for example "10 20 110 220" gives
     * Rect(10, 20, 110, 220). Fewer than four parts throws ArrayIndexOutOfBoundsException, and a
     * non-number throws NumberFormatException.
     */
    public static Rect getRectFromString(String rect) {
        int left = Integer.valueOf(rect.split(" ")[0]);
        int top = Integer.valueOf(rect.split(" ")[1]);
        int right = Integer.valueOf(rect.split(" ")[2]);
        int bottom = Integer.valueOf(rect.split(" ")[3]);
        return new Rect(left, top, right, bottom);
    }

    /**
     * The text always goes in EXTRA_TEXT, and the target package is set only when installed. A URI
     * attachment takes priority over a bitmap. Either one switches the type to image/jpeg.
     */
    public static void sendMessageFromWhatsapp(String link, Activity activity, Bitmap bitmap, Uri uri) {
        Intent whatsappIntent = new Intent();
        whatsappIntent.setAction(Intent.ACTION_SEND);
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, link);
        whatsappIntent.setType("text/plain");
        String packageToShareTo = "com.whatsapp";
        if (isPackageExisted(packageToShareTo, activity)) {
            whatsappIntent.setPackage(packageToShareTo);
        }
        if (uri != null) {
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
            whatsappIntent.setType("image/jpeg");
        } else if (bitmap != null) {
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, bitmap);
            whatsappIntent.setType("image/jpeg");
        }

        activity.startActivity(whatsappIntent);
    }

    /**
     * Returns the same drawable resource whatever the context.
     */
    public static int getLikeIcon(Context context) {
        return R.drawable.pink_like;
    }

}
