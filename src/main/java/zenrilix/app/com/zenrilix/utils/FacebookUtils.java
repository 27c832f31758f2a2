/*
 * Static helpers that wrap the Facebook SDK for login with read or publish permissions, share and
 * invite dialogs, Graph API requests for the current user's profile, friends and feed, and parsing
 * of the returned JSON. Login and dialog callbacks are registered with the caller's
 * CallbackManager before the flow starts, so they fire only if the calling activity forwards its
 * activity results to that manager. Profile data flows from getFbUserInformation through the
 * get*FromObject parsers into the app's current user and from there into the database. Graph
 * requests run asynchronously and report only through the supplied callbacks; the class keeps no
 * state of its own.
 */
package zenrilix.app.com.zenrilix.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.database.ServerValue;

import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.listeneres.AddFacebookAccountToZenrilixCallback;
import zenrilix.app.com.zenrilix.listeneres.OnDownloadImageListener;
import zenrilix.app.com.zenrilix.login.FacebookCallbacks;
import zenrilix.app.com.zenrilix.login.MutualFriendsCallback;
import zenrilix.app.com.zenrilix.ui.LoginActivity;
import zenrilix.app.com.zenrilix.ui.MainActivity;

public class FacebookUtils {


    /**
     * Shows the invite dialog only when the SDK reports it can; otherwise the method returns
     * without any fallback.
     */
    public static void inviteFriends(Activity activity, CallbackManager callbackManager, String inviteText){
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/1806443746264701")
                    .build();
            AppInviteDialog appInviteDialog = new AppInviteDialog(activity);

            // All three outcomes are ignored, and they arrive only if the activity passes its
            // results to callbackManager.
            appInviteDialog.registerCallback(callbackManager,
                    new FacebookCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(AppInviteDialog.Result result) {
                            // Do nothing
                        }
                        @Override
                        public void onCancel() {
                            // Do nothing
                        }
                        @Override
                        public void onError(FacebookException e) {
                            // Do nothing
                        }
                    });

            AppInviteDialog.show(activity, content);
        }
    }


    /**
     * Builds the large profile picture address from the given id and hands the download to
     * BitmapUtils, which reports to facebookCallback; if building the URL throws, the error is
     * only printed and the listener gets no call from here.
     */
    public static void getFbUserProfilePic(String userFbId, final OnDownloadImageListener facebookCallback){
        try {
            URL imageURL = new URL("https://graph.facebook.com/" + userFbId + "/picture?type=large");
            BitmapUtils.getPictureFromUrlInBytes(imageURL, facebookCallback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wraps the bitmap and caption as a single photo and shows the share dialog only when photo
     * content is supported; otherwise nothing happens and no callback is registered.
     */
    public static void sharePhotoWithDialog(Bitmap imageToShare, Activity activity, String contentDescription){
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(imageToShare)
                .setCaption(contentDescription)
                .build();
        SharePhotoContent fbcontent = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        ShareDialog shareDialog = new ShareDialog(activity);
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.show(fbcontent);
        }
    }

    /**
     * Falls back to ZenrilixUtils.shareToOthers when the share dialog cannot be shown. Only the link
     * is shared; inviteTitle and inviteText are not placed in the content.
     */
    public static void shareWithDialog( String link, Activity activity, String inviteTitle, String inviteText, CallbackManager callbackManager) {
        final ShareDialog shareDialog = new ShareDialog(activity);
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build();
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException error) {

                }
            });

            shareDialog.show(content);

        } else {

            ZenrilixUtils.shareToOthers(link, activity, null);
        }
    }


    /**
     * Sends the text as a plain-text ACTION_SEND intent pinned to one package, so only that app
     * can receive it. When that app is missing, startActivity throws ActivityNotFoundException and
     * the fallback shares an invite link built from string resources and the current user's uid
     * and name, so ZenrilixApplication.currentUser must be set for that path.
     */
    static public void shareWithMessage(String text, Activity activity, CallbackManager callbackManager){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.facebook.orca");
        try {
            activity.startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            // Messenger is not installed, fall back to the share dialog
            shareWithDialog(
                    activity.getResources().getString(R.string.invite_link, ZenrilixApplication.currentUser.getUid()),
                    activity,
                    activity.getResources().getString(R.string.invite_title),
                    activity.getResources().getString(R.string.invite_text, ZenrilixApplication.currentUser.getCurrentUser().user_name),
                    callbackManager);

        }
    }

    /**
     * Hashes each signing certificate of the fixed package name, not the context's own package,
     * Base64-encodes and logs it; the returned key is the last signature's hash, or the empty
     * string when the package is not found or hashing fails.
     */
    public static String printKeyHash(Activity context) {
        String key = "";
        try {
            //Retriving package info
            Signature[] signatures = context.getPackageManager().getPackageInfo("zenrilix.app.com.picokdev",
                    PackageManager.GET_SIGNATURES).signatures;

            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, which ends the encoded text with a line break, so the
                // returned key carries a trailing newline.
                key = new String(Base64.encode(md.digest(), 0));

                Log.e("app hash key", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
        return key;
    }

    public static void logOutFromFacebook(){
        LoginManager.getInstance().logOut();
    }


    /**
     * Requires a current access token; the check is an exact match against the granted permission
     * set.
     */
    static public boolean checkForFriendsPermission(){
        return AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends");
    }


    /**
     * Returns true as soon as the exact permission string is found among the token's granted
     * permissions.
     */
    static public boolean checkForPublishPermission(){
        for (String permission : AccessToken.getCurrentAccessToken().getPermissions()) {
            if (permission.equals("publish_actions")) {
                return true;
            }
        }
      return false;
    }

    /**
     * Asks the Graph API for the current token's own profile, limited to the fields below, and
     * runs the request asynchronously. A missing object or a response error calls
     * errorOnFacebookCallback with the error message, or with null when there is no error object;
     * otherwise getUserObject runs, and if it throws, errorOnFacebookCallback follows with the
     * exception message.
     */
    public static void getFbUserInformation(final FacebookCallbacks callback){

        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        if (object == null || response.getError() != null) {
                            callback.errorOnFacebookCallback(response.getError() != null ? response.getError().getErrorMessage() : null);
                            return;
                        }
                        try {
                            callback.getUserObject(object);
                        }catch ( Exception e){
                            callback.errorOnFacebookCallback(e.getLocalizedMessage());
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // This list decides which keys the parsers below can find; locale is not in it, so
        // getLocaleFromObject gives "" for this object.
        parameters.putString("fields", "id,name,email,gender,age_range");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Each parser turns a missing key into a default: "" for id, email, name, gender and locale,
     * but null for age_range, which callers use to skip that field.
     */
    public static String getFbIdFromObject(JSONObject object){
        try {
            return object.getString("id");
        }catch (Exception e){
            return "";
        }

    }

    public static String getAgeRangeFromObject(JSONObject  object){
        try {
            return object.getString("age_range");
        }catch (Exception e){
            return null;
        }
    }

    public static String getEmailFromObject( JSONObject object){
        try {
            return object.getString("email");
        }catch (Exception e){
            return "";
        }
    }

    public static String getFullnameFromObject( JSONObject object){
        try {
            return object.getString("name");
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Only checks that a token is present; its permissions are not inspected.
     */
    public static boolean isUserConnectedWIthFacebook(){
        return AccessToken.getCurrentAccessToken()!=null;
    }

    public static String getGenderFromObject( JSONObject object){
        try {
            return object.getString("gender");
        }catch (Exception e){
            return "";
        }
    }

    public static String getLocaleFromObject( JSONObject object){
        try {
            return object.getString("locale");
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Posts url as the link field to the user's feed with the current token; only the link is sent
     * and the response is discarded.
     */
    public static void publishPost(String url, String text, Context context){
        Bundle parameters = new Bundle();
        parameters.putString("link", url);
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/feed",
                parameters,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {

                    }
                });
        request.executeAsync();
    }

    /**
     * The callback is registered on the shared LoginManager before the publish-permission login
     * starts, so the result delivered through callbackManager reaches it. onSuccess forwards to
     * done() without reading loginResult; cancel and error report different string resources.
     */
    public static void askForPublishPermissions(final Activity activity, CallbackManager callbackManager, final AddFacebookAccountToZenrilixCallback fbCallback){
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                    fbCallback.done();
            }

            @Override
            public void onCancel() {
                fbCallback.error(activity.getResources().getString(R.string.publish_permission_error));
            }

            @Override
            public void onError(FacebookException error) {
                fbCallback.error(activity.getResources().getString(R.string.generic_problem));
            }
        });
        LoginManager.getInstance().logInWithPublishPermissions(
                activity,
                Arrays.asList("publish_actions"));
    }

    /**
     * Same flow as askForPublishPermissions, but asks for user_friends as a read permission and
     * reports the friends-specific message on cancel.
     */
    public static void askForFriendsPermission(final Activity activity, CallbackManager callbackManager, final AddFacebookAccountToZenrilixCallback fbCallback){
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                    fbCallback.done();
            }

            @Override
            public void onCancel() {
                fbCallback.error(activity.getResources().getString(R.string.friends_permission_error));
            }

            @Override
            public void onError(FacebookException error) {
                fbCallback.error(activity.getResources().getString(R.string.generic_problem));
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(
                activity,
                Arrays.asList("user_friends"));
    }


    /**
     * Parses friend ids from the response's data array on a new thread, so the callback runs off
     * the UI thread. Example: data [{"id":"1"},{"id":"2"}] gives listOfFriends(["1","2"]); a null
     * body or an empty array gives noFriends().
     */
    private static void dealWithMutualFriendsResponse(final GraphResponse response, final MutualFriendsCallback callback){
        final ArrayList<String> friendsList = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObjectAll = response.getJSONObject();
                    if(jsonObjectAll!=null){
                        JSONArray jsonArray = jsonObjectAll.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonFriend = jsonArray.getJSONObject(i);
                            String friendId = jsonFriend.getString("id");
                            friendsList.add(friendId);
                        }
                        if(friendsList.size()>0){
                            callback.listOfFriends(friendsList);
                        }else{
                            callback.noFriends();
                        }
                    }else{
                        callback.noFriends();
                    }
                }catch (Exception e){}
            }
        }).start();
    }

    /**
     * The stored fb_id only gates the request: the friends list comes from the current access
     * token, and the raw response is passed on. A null or empty fb_id makes no request and no
     * callback.
     */
    private static void getMutualIdFromFbid(final MutualFriendsCallback callback, final User user){
        if (user.fb_id!=null && !user.fb_id.isEmpty()){
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(
                            JSONArray objects,
                            GraphResponse response)
                    {
                        FacebookUtils.dealWithMutualFriendsResponse(response, callback);
                    }
                });
        request.executeAsync();
    }}


    /**
     * Uses the stored fb_id when present; otherwise it fetches the profile, stores the id on the
     * user, saves it through FirebaseUtils, then requests the friends list. With no current user,
     * or when the profile fetch fails, the callback gets nothing.
     */
    public static void getMutualFriends(final MutualFriendsCallback callback){
        final User user = ZenrilixApplication.currentUser.getCurrentUser();
        if (user!=null){
        if (user.fb_id!=null && !user.fb_id.isEmpty()){
        getMutualIdFromFbid(callback, user);}
        else{
            getFbUserInformation(new FacebookCallbacks() {
                @Override
                public void getUserObject(JSONObject object) {
                    // A missing id yields "", which makes getMutualIdFromFbid return without a
                    // request.
                    user.fb_id = getFbIdFromObject(object);
                    FirebaseUtils.updateUserFbid(user);
                    getMutualIdFromFbid(callback, user);
                }

                @Override
                public void errorOnFacebookCallback(String error) {

                }
            });
        }
    }}

    /**
     * Starts a login with public_profile and email, plus user_friends when hasUserFriendsRead is
     * true. On success it fetches the profile, copies the fields onto the in-memory current user
     * and builds a multi-path update map that currentUser.connectUserToFacebook applies and
     * reports to callback. Cancel only logs an analytics event tagged by the calling screen and
     * does not call callback; login or profile errors report the generic problem string.
     */
    public static void connectUserToFacebook(final boolean hasUserFriendsRead, CallbackManager callbackManager, final Activity activity, final AddFacebookAccountToZenrilixCallback callback){
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                FacebookUtils.getFbUserInformation(new FacebookCallbacks() {
                    @Override
                    public void getUserObject(JSONObject object) {
                        String fbId = FacebookUtils.getFbIdFromObject(object);
                        String fullName = FacebookUtils.getFullnameFromObject(object);
                        String ageRange = FacebookUtils.getAgeRangeFromObject(object);
                        String gender = FacebookUtils.getGenderFromObject(object);
                        HashMap<String, Object> valuesToUpdate = new HashMap<>();
                        // Example: for uid abc the keys become /users/abc/fb_id,
                        // /users/abc/full_name and so on, so one update writes several children of
                        // that user node.
                        String firstPath = "/users/" + ZenrilixApplication.currentUser.getUid() + "/";

                        // The id, name and gender parsers return "" rather than null, so those
                        // three keys are always added; only age_range can be left out.
                        if (fbId!=null){
                            ZenrilixApplication.currentUser.getCurrentUser().fb_id = fbId;
                            valuesToUpdate.put(firstPath + "fb_id", fbId);
                        }

                        if (fullName!=null){
                            ZenrilixApplication.currentUser.getCurrentUser().full_name = fullName;
                            valuesToUpdate.put(firstPath +
                                    "full_name", fullName);
                        }
                        if (ageRange!=null){
                            ZenrilixApplication.currentUser.getCurrentUser().age_range = ageRange;
                            valuesToUpdate.put(firstPath +
                                    "age_range", ageRange);
                        }
                        if (gender!=null){
                            ZenrilixApplication.currentUser.getCurrentUser().gender = gender;
                            valuesToUpdate.put(firstPath +
                                    "gender", gender);
                        }

                        // With the three keys above the map is never empty here, so updated_at is
                        // always added and filled with the server's time on write.
                        if (valuesToUpdate.size()>0){
                            valuesToUpdate.put(firstPath +
                                    "updated_at", ServerValue.TIMESTAMP);
                        }

                        ZenrilixApplication.currentUser.connectUserToFacebook(callback, valuesToUpdate);
                    }


                    @Override
                    public void errorOnFacebookCallback(String error) {
                        callback.error(activity.getResources().getString(R.string.generic_problem));
                    }
                });

            }

            @Override
            public void onCancel() {
                 // Only MainActivity and LoginActivity callers are tagged; a cancel from any other
                 // activity records nothing.
                 if (activity instanceof MainActivity) {
                     ZenrilixApplication.analytics.cancelFbLogin("search");
                 }else if (activity instanceof LoginActivity){
                    ZenrilixApplication.analytics.cancelFbLogin("onboarding");
                }
            }

            @Override
            public void onError(FacebookException error) {
                callback.error(activity.getResources().getString(R.string.generic_problem));
            }
        });
        if (hasUserFriendsRead){
            LoginManager.getInstance().logInWithReadPermissions(
                    activity,
                    Arrays.asList("public_profile", "email", "user_friends"));
        }else {
            LoginManager.getInstance().logInWithReadPermissions(
                    activity,
                    Arrays.asList("public_profile", "email"));
        }
    }

    public static void queryAllFbUsers() {
    }
}
