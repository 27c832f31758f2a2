/*
 * Sends app usage events and user attributes to Mixpanel, Facebook app events and Firebase
 * Analytics through one lazily created shared instance. Each public event method builds a
 * JSONObject of properties, ignoring any exception thrown while building it, and hands it to
 * sendMixPanelEvent. That method tracks the event in Mixpanel and forwards the same name and
 * properties to Facebook, and to Firebase with spaces turned into underscores. identifyUser and
 * the other identify methods set the Mixpanel identity, the People profile and the super
 * properties that Mixpanel attaches to later events. Several properties are read from shared
 * static state in ZenrilixApplication: fromWhere, fromAlbumId, invitedUserId, currentUser and
 * maxPhotos. Each path that tracks, identifies or flushes checks shouldSend first.
 */
package zenrilix.app.com.zenrilix.analytics;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Iterator;

import org.json.JSONObject;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.utils.Constants;
import zenrilix.app.com.zenrilix.utils.DateUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

/**
 * One instance is created by getInstance and shared by all callers. Its three SDK handles are
 * assigned only in the constructor and never replaced.
 */
public class ZenrilixAnalytics {

    /**
     * Used by every tracking, identify, alias, flush and duration call. getDistinctId also reads
     * from it.
     */
    private MixpanelAPI mixpanel;
    /**
     * Assigned once, inside getInstance while the class lock is held.
     */
    private static ZenrilixAnalytics instance;
    /**
     * Created after the constructor's Mixpanel registration, so nothing that runs before that
     * assignment may reach sendFirebaseEvent.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Receives the same event names as Mixpanel, without underscore conversion, because
     * sendMixPanelEvent passes eventName to it unchanged.
     */
    private AppEventsLogger logger;
    private final boolean sendToDev = false;
    private final boolean addToLog = false;
    /**
     * Registered as the Mixpanel super property "version name" both in the constructor and in
     * identifyUser, so every later Mixpanel event carries this value.
     */
    private final String versionName = "hebrew support 2";

    private ZenrilixAnalytics() {
        // Initialize the Mixpanel library for tracking.
        mixpanel = MixpanelAPI.getInstance(ZenrilixApplication.currentUser.getApplicationContext(), Constants.getMixPanelToken());

        // This registration runs without checking shouldSend, so it also happens in debug builds.
        // If the put throws, the empty catch skips the registration and construction continues.
        JSONObject props = new JSONObject();
        try {
            props.put("version name", versionName);
            sendUserProps(props);

        } catch (Exception e) {
        }

        // Both loggers are created after the super-property registration. That order works because
        // sendUserProps touches only mixpanel.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ZenrilixApplication.currentUser.getApplicationContext());

        logger = AppEventsLogger.newLogger(ZenrilixApplication.currentUser.getApplicationContext());

    }

    /**
     * Lazily created, shared instance. The constructor reads ZenrilixApplication.currentUser, so that
     * must be set before the first call.
     */
    public static ZenrilixAnalytics getInstance() {
        // The outer test skips the lock once the instance exists. The inner test stops a second
        // thread that also passed the outer test from building another instance.
        if (instance == null) {
            synchronized (ZenrilixAnalytics.class) {
                if (instance == null) {
                    instance = new ZenrilixAnalytics();
                }
            }
        }
        return instance;
    }

    /**
     * bundle may be null; the no-property branch of sendMixPanelEvent passes null. Callers convert
     * spaces in the event name before calling.
     */
    private void sendFirebaseEvent(String eventName, Bundle bundle) {
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Spaces become underscores in both key and value, so ("is first time", "true") sets
     * is_first_time = "true". value must be non-null because replace is called on it.
     */
    private void sendFireBaseUserProps(String key, String value) {
        mFirebaseAnalytics.setUserProperty(key.replace(" ", "_"), value.replace(" ", "_"));
    }

    /**
     * Mixpanel adds super properties to each event tracked after registration. This method does
     * not check shouldSend itself, so gating depends on the caller, and the constructor does not
     * gate it.
     */
    private void sendUserProps(JSONObject props) {
        mixpanel.registerSuperProperties(props);
    }

    /**
     * Every event goes through here unless it is a duration event. For example, "enter album page"
     * with props {"from": "feed"} reaches Mixpanel and Facebook under that name and Firebase as
     * "enter_album_page" with a bundle key "from". Null props, an empty JSONObject, or a builder
     * whose first put threw all take the no-property branch.
     */
    private void sendMixPanelEvent(String eventName, JSONObject props) {

        if (shouldSend()) {

            if (props != null && props.length() > 0) {
                mixpanel.track(eventName, props);
                // A separate Bundle is built for each of Facebook and Firebase. Each one holds
                // every value converted to a string.
                logger.logEvent(eventName, returnBundleFromJsonObject(props));
                sendFirebaseEvent(eventName.replace(" ", "_"), returnBundleFromJsonObject(props));

            } else {
                mixpanel.track(eventName);
                logger.logEvent(eventName);
                sendFirebaseEvent(eventName.replace(" ", "_"), null);

            }


        }
    }

    /**
     * Only the Mixpanel identity is reset. The Firebase user properties and the Facebook logger
     * are left as they are.
     */
    public void reset() {
        if (shouldSend()) {
            mixpanel.reset();
        }
    }

    /**
     * Does nothing unless shouldSend is true and the user has a non-empty object_id. When
     * firstTime is true, the identity is the current Mixpanel distinct id, which completeSignUp
     * has just aliased to getCurrentUserId; otherwise object_id is used. The method then fills the
     * People profile and registers session super properties.
     */
    public void identifyUser(User user, boolean firstTime) {
        if (shouldSend()) {

            if (user != null && !TextUtils.isEmpty(user.object_id)) {

                String object_id = user.object_id;
                if (firstTime) {
                    object_id = getDistinctId();
                }

                // The event identity and the People identity are set to the same id, so the
                // profile sets below land on the profile of that id.
                mixpanel.identify(object_id);
                mixpanel.getPeople().identify(object_id);

                // Each profile field is set only when it is non-empty. An empty name or email
                // leaves whatever value the profile already holds.
                if (!TextUtils.isEmpty(user.user_name)) {
                    mixpanel.getPeople().set("current user name", user.user_name);
                    mixpanel.getPeople().set("$name", user.user_name);


                }

                if (!TextUtils.isEmpty(user.object_id)) {
                    mixpanel.getPeople().set("current user id", user.object_id);

                }

                if (!TextUtils.isEmpty(user.full_name)) {
                    mixpanel.getPeople().set("fullname", user.full_name);

                }

                if (!TextUtils.isEmpty(user.email)) {

                    mixpanel.getPeople().set("current user email", user.email);
                    mixpanel.getPeople().set("$email", user.email);

                }


                JSONObject props = new JSONObject();

                try {
                    // "start session from" is fromWhere when that is set, and the literal
                    // "manualy" otherwise. "signup from" is written to the profile only on the
                    // first-time call.
                    if (!TextUtils.isEmpty(ZenrilixApplication.fromWhere)) {
                        if (firstTime) {
                            mixpanel.getPeople().set("signup from", ZenrilixApplication.fromWhere);

                        }
                        props.put("start session from", ZenrilixApplication.fromWhere);
                    } else {
                        props.put("start session from", "manualy");

                    }

                    // Exactly one branch runs, and a first-time call wins over the second-time
                    // check. For example, firstTime true with isSecondTime true still gives first
                    // = true, second = false. Firebase receives each flag only when it is true,
                    // never as false.
                    if (firstTime) {
                        // The preference is written only on the first-time path, before the super
                        // properties are registered.
                        PreferencesUtils.setFirstTime();
                        sendFireBaseUserProps("is first time", String.valueOf(firstTime));
                        props.put("is first time", firstTime);
                        props.put("is second time", false);
                    } else if (PreferencesUtils.isSecondTime()) {
                        sendFireBaseUserProps("is second time", "true");
                        props.put("is second time", true);
                        props.put("is first time", false);

                    } else {
                        props.put("is second time", false);
                        props.put("is first time", false);

                    }

                    props.put("version name", versionName);

                    // Reflects whether the Facebook SDK holds an access token at this moment.
                    // Firebase receives "true" or "false" in both cases.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        sendFireBaseUserProps("is facebook", "true");
                        props.put("is facebook", true);

                    } else {
                        sendFireBaseUserProps("is facebook", "false");
                        props.put("is facebook", false);

                    }

                    // Every identify call resets this super property to false.
                    // identifyUserUploadedPicture has to run after it for the value to become
                    // true.
                    props.put("is uploaded a picture", false);

                    if (!TextUtils.isEmpty(user.user_name)) {
                        props.put("current user name", user.user_name);

                    }

                    if (!TextUtils.isEmpty(user.email)) {
                        props.put("current user email", user.email);

                    }

                    if (!TextUtils.isEmpty(user.object_id)) {
                        props.put("current user id", user.object_id);

                    }

                    // Registration is the last step of the try block. Any exception earlier in the
                    // block skips it, so none of this call's super properties are registered, even
                    // though the profile sets and Firebase properties already sent stay in place.
                    sendUserProps(props);

                } catch (Exception e) {
                }

            }


        }
    }

    /**
     * Sets the Firebase property is_uploaded_a_picture to "true" and overrides the false value
     * that identifyUser registers in Mixpanel. Only a later identifyUser call turns it back to
     * false.
     */
    public void identifyUserUploadedPicture() {
        if (shouldSend()) {

            sendFireBaseUserProps("is uploaded a picture", "true");


            JSONObject props = new JSONObject();
            try {
                props.put("is uploaded a picture", true);
                sendUserProps(props);


            } catch (Exception e) {
            }


        }
    }

    public void identifyUserFromNotifications(boolean fromNotification) {
        if (shouldSend()) {

            // Both the Firebase property and the Mixpanel super property below follow the
            // argument.
            sendFireBaseUserProps("is from notification", String.valueOf(fromNotification));


            JSONObject props = new JSONObject();
            try {
                props.put("is from notification", fromNotification);
                sendUserProps(props);


            } catch (Exception e) {
            }


        }
    }

    /**
     * Adds value to the numeric People property key on the current Mixpanel profile. Nothing is
     * sent to Facebook or Firebase.
     */
    public void incUserValue(String key, int value) {
        if (shouldSend()) {

            mixpanel.getPeople().increment(key, value);

        }
    }

    /**
     * Asks Mixpanel to send its queued events now instead of waiting for its own schedule.
     */
    public void flushAnalytics() {
        if (shouldSend()) {
            mixpanel.flush();
        }
    }

    public void launchApp(String from, String notificationType) {
        JSONObject props = new JSONObject();
        try {
            // A non-empty ZenrilixApplication.fromWhere always overrides the caller's from. The other
            // entry-page events here use the same rule.
            props.put("from", !TextUtils.isEmpty(ZenrilixApplication.fromWhere) ? ZenrilixApplication.fromWhere : from);
            // org.json removes a key when it is put with a null value. So launchApp(null, null)
            // with an empty fromWhere gives empty props, and the event goes out through the
            // no-property branch.
            props.put("notification type", notificationType);

        } catch (Exception e) {
        }
        sendMixPanelEvent("launch app", props);

    }

    /**
     * "album id" and "invited user id" are added only when the shared static values are non-empty.
     * Otherwise the keys are absent from the event.
     */
    public void enterOnBoardingPage(String from) {
        JSONObject props = new JSONObject();
        try {
            props.put("from", !TextUtils.isEmpty(ZenrilixApplication.fromWhere) ? ZenrilixApplication.fromWhere : from);

            if (!TextUtils.isEmpty(ZenrilixApplication.fromAlbumId)) {
                props.put("album id", ZenrilixApplication.fromAlbumId);
            }

            if (!TextUtils.isEmpty(ZenrilixApplication.invitedUserId)) {
                props.put("invited user id", ZenrilixApplication.invitedUserId);
            }

        } catch (Exception e) {
        }
        sendMixPanelEvent("enter onboarding page", props);

    }

    public void fbLoginFromMailSignup() {
        JSONObject props = new JSONObject();
        try {
            // The hour comes from DateUtils.getHour at the time of the call. completeSignUp and
            // completeSignIn instead take time of day as an argument.
            props.put("time of day", DateUtils.getHour());

        } catch (Exception e) {
        }

        sendMixPanelEvent("fb login from mail signup", props);
    }

    public void fbLoginFromSearch() {
        JSONObject props = new JSONObject();
        try {
            props.put("time of day", DateUtils.getHour());

        } catch (Exception e) {
        }

        sendMixPanelEvent("fb login from search", props);
    }

    /**
     * The from parameter is replaced by a non-empty fromWhere before it is stored. The recorded
     * event name differs from the method name.
     */
    public void clickLoginWithGoogle(String from) {
        JSONObject props = new JSONObject();
        try {
            if (!TextUtils.isEmpty(ZenrilixApplication.fromWhere)) {
                from = ZenrilixApplication.fromWhere;
            }

            if (!TextUtils.isEmpty(ZenrilixApplication.fromAlbumId)) {
                props.put("album id", ZenrilixApplication.fromAlbumId);
            }

            if (!TextUtils.isEmpty(ZenrilixApplication.invitedUserId)) {
                props.put("invited user id", ZenrilixApplication.invitedUserId);
            }
            props.put("from", from);

        } catch (Exception e) {
        }
        sendMixPanelEvent("click google onboarding", props);
    }

    /**
     * Follows the same fromWhere rule as clickLoginWithGoogle and records the event "click fb
     * onboarding".
     */
    public void clickLoginWithFacebook(String from) {
        JSONObject props = new JSONObject();
        try {
            if (!TextUtils.isEmpty(ZenrilixApplication.fromWhere)) {
                from = ZenrilixApplication.fromWhere;
            }
            if (!TextUtils.isEmpty(ZenrilixApplication.fromAlbumId)) {
                props.put("album id", ZenrilixApplication.fromAlbumId);

            }
            if (!TextUtils.isEmpty(ZenrilixApplication.invitedUserId)) {
                props.put("invited user id", ZenrilixApplication.invitedUserId);

            }
            props.put("from", from);
        } catch (Exception e) {
        }
        sendMixPanelEvent("click fb onboarding", props);
    }

    /**
     * Properties are built first, reading the name and id from ZenrilixApplication.currentUser
     * rather than from user. If getCurrentUser returns null, the exception at the name lookup is
     * caught, and props hold only "with". The event is tracked last, so it carries the super
     * properties that identifyUser has just registered.
     */
    public void completeSignUp(String with, String info, String timeOfDay, String from, User user) {

        JSONObject props = new JSONObject();
        try {
            props.put("with", with);
            props.put("current user name", ZenrilixApplication.currentUser.getCurrentUser().user_name);
            props.put("current user id", ZenrilixApplication.currentUser.getUid());
            props.put("time of day", timeOfDay);
            props.put("from", !TextUtils.isEmpty(ZenrilixApplication.fromWhere) ? ZenrilixApplication.fromWhere : from);

            if (!TextUtils.isEmpty(ZenrilixApplication.fromAlbumId)) {
                props.put("album id", ZenrilixApplication.fromAlbumId);
            }

            if (!TextUtils.isEmpty(ZenrilixApplication.invitedUserId)) {
                props.put("invited user id", ZenrilixApplication.invitedUserId);
            }

        } catch (Exception e) {
        }

        if (shouldSend()) {

            // With null as the original, Mixpanel aliases getCurrentUserId to the current distinct
            // id, and identifyUser with firstTime then identifies under that distinct id.
            // getCurrentUserId returns "" when there is no current user.
            mixpanel.alias(getCurrentUserId(), null);
            identifyUser(user, true);

        }

        sendMixPanelEvent("complete signup", props);
    }

    /**
     * Not gated by shouldSend. It reads the id straight from Mixpanel.
     */
    public String getDistinctId() {
        return mixpanel.getDistinctId();
    }

    /**
     * Records the same properties as completeSignUp, but makes no alias or identify call.
     */
    public void completeSignIn(String with, String info, String timeOfDay, String from) {

        JSONObject props = new JSONObject();
        try {
            props.put("with", with);
            props.put("current user name", ZenrilixApplication.currentUser.getCurrentUser().user_name);
            props.put("current user id", ZenrilixApplication.currentUser.getUid());
            props.put("time of day", timeOfDay);
            props.put("from", !TextUtils.isEmpty(ZenrilixApplication.fromWhere) ? ZenrilixApplication.fromWhere : from);

            if (!TextUtils.isEmpty(ZenrilixApplication.fromAlbumId)) {
                props.put("album id", ZenrilixApplication.fromAlbumId);
            }

            if (!TextUtils.isEmpty(ZenrilixApplication.invitedUserId)) {
                props.put("invited user id", ZenrilixApplication.invitedUserId);
            }
        } catch (Exception e) {
        }


        sendMixPanelEvent("complete login", props);
    }

    /**
     * from is stored as given. Unlike the entry-page events, it is not replaced by fromWhere.
     */
    public void cancelFbLogin(String from) {
        JSONObject props = new JSONObject();
        try {
            props.put("from", from);
        } catch (Exception e) {
        }

        sendMixPanelEvent("refuse facebook permissions", props);
    }

    public void errorOnGoogle(String errorMsg) {
        JSONObject props = new JSONObject();
        try {
            props.put("error msg", errorMsg);
        } catch (Exception e) {
        }
        sendMixPanelEvent("error on google signin", props);
    }

    /**
     * Uses the same fromWhere override and optional album and inviter ids as enterSignUpPage and
     * enterLogin.
     */
    public void enterSignUpWithFb(String from) {
        JSONObject props = new JSONObject();
        try {
            if (!TextUtils.isEmpty(ZenrilixApplication.fromAlbumId)) {
                props.put("album id", ZenrilixApplication.fromAlbumId);
            }

            if (!TextUtils.isEmpty(ZenrilixApplication.invitedUserId)) {
                props.put("invited user id", ZenrilixApplication.invitedUserId);
            }
            props.put("from", !TextUtils.isEmpty(ZenrilixApplication.fromWhere) ? ZenrilixApplication.fromWhere : from);

        } catch (Exception e) {
        }
        sendMixPanelEvent("enter fb signup page", props);

    }

    /**
     * Only errorMsg is recorded in the event.
     */
    public void errorOnFbPage(String errorMsg, String info) {
        JSONObject props = new JSONObject();
        try {
            props.put("error msg", errorMsg);

        } catch (Exception e) {
        }
        sendMixPanelEvent("error on fb page", props);

    }

    /**
     * With null props, the event goes to all three services without properties.
     */
    public void backFromFBSignup() {
        sendMixPanelEvent("fb signup back click", null);

    }

    public void enterSignUpPage(String from) {
        JSONObject props = new JSONObject();
        try {
            if (!TextUtils.isEmpty(ZenrilixApplication.fromAlbumId)) {
                props.put("album id", ZenrilixApplication.fromAlbumId);
            }

            if (!TextUtils.isEmpty(ZenrilixApplication.invitedUserId)) {
                props.put("invited user id", ZenrilixApplication.invitedUserId);
            }
            props.put("from", !TextUtils.isEmpty(ZenrilixApplication.fromWhere) ? ZenrilixApplication.fromWhere : from);

        } catch (Exception e) {
        }
        sendMixPanelEvent("enter mail signup page", props);

    }

    public void errorOnSignUpPage(String text, String field) {
        JSONObject props = new JSONObject();
        try {
            props.put("text", text);
            props.put("field", field);
        } catch (Exception e) {
        }
        sendMixPanelEvent("error on mail page", props);

    }

    public void backFromSignUp() {
        sendMixPanelEvent("mail signup back click", null);

    }

    public void enterLogin(String from) {
        JSONObject props = new JSONObject();
        try {
            if (!TextUtils.isEmpty(ZenrilixApplication.fromAlbumId)) {
                props.put("album id", ZenrilixApplication.fromAlbumId);
            }

            if (!TextUtils.isEmpty(ZenrilixApplication.invitedUserId)) {
                props.put("invited user id", ZenrilixApplication.invitedUserId);
            }
            props.put("from", !TextUtils.isEmpty(ZenrilixApplication.fromWhere) ? ZenrilixApplication.fromWhere : from);

        } catch (Exception e) {
        }

        sendMixPanelEvent("enter login page", props);

    }

    public void errorOnLogin(String text, String field) {
        JSONObject props = new JSONObject();
        try {
            props.put("text", text);
            props.put("field", field);
        } catch (Exception e) {
        }
        sendMixPanelEvent("error on login page", props);

    }

    public void backFromLogin() {
        sendMixPanelEvent("login back click", null);

    }

    public void doneWithFbFriendsOnBoarding(int friendsFollowed, int fbFriendsPresented) {
        JSONObject props = new JSONObject();
        try {
            props.put("friends followed", friendsFollowed);
            props.put("fb friends presented", fbFriendsPresented);

        } catch (Exception e) {
        }

        sendMixPanelEvent("done on fb friends onboarding", props);

    }

    public void enterNotifications() {

        sendMixPanelEvent("enter notification page", null);
    }

    public void enterSearch(String from) {
        JSONObject props = new JSONObject();
        try {
            props.put("from", from);
        } catch (Exception e) {
        }
        sendMixPanelEvent("enter search page", props);
    }

    /**
     * An empty JSONObject takes the same no-property branch as null.
     */
    public void sendFeedbackFromFeed() {
        sendMixPanelEvent("send feedback from feed", new JSONObject());

    }

    public void exampleAlbumClick(String albumName) {
        JSONObject props = new JSONObject();
        try {
            props.put("album name", albumName);

        } catch (Exception e) {
        }

        sendMixPanelEvent("click example album", props);
    }

    public void createAlbumClick(String from) {
        JSONObject props = new JSONObject();
        try {
            props.put("from", from);
            props.put("time of day", DateUtils.getHour());

        } catch (Exception e) {
        }

        sendMixPanelEvent("enter create album", props);
    }

    public void shareClick(String albumName, String albumId, String postId, String creator, String from) {

        JSONObject props = new JSONObject();
        try {
            props.put("album name", albumName);
            props.put("album id", albumId);
            props.put("post id", postId);
            props.put("creator", creator);
            props.put("from", from);

        } catch (Exception e) {
        }

        sendMixPanelEvent("invite to album btn click", props);

    }

    /**
     * Only likes are recorded. A call with liked false sends nothing.
     */
    public void like(String albumName, String albumId, String postId, String on, boolean liked) {

        if (liked) {
            JSONObject props = new JSONObject();
            try {

                props.put("album name", albumName);
                props.put("album id", albumId);
                props.put("post id", postId);
                props.put("on", on);


            } catch (Exception e) {
            }

            sendMixPanelEvent("like a photo", props);

        }

    }

    public void enterFeaturedPage(String postId, String userId) {
        JSONObject props = new JSONObject();
        try {

            props.put("user id", userId);
            props.put("post id", postId);

        } catch (Exception e) {
        }

        sendMixPanelEvent("enter featured page", props);

    }

    /**
     * "user id" comes from getCurrentUserId, so it is "" when no user is signed in.
     */
    public void shareFeaturedPage(String on) {
        JSONObject props = new JSONObject();
        try {

            props.put("user id", getCurrentUserId());
            props.put("on", on);

        } catch (Exception e) {
        }

        sendMixPanelEvent("share featured page", props);

    }

    /**
     * privacy must be non-null, since getPrivacyStatusString calls equals on it. A null throws on
     * the first put, the catch absorbs it, and the event is sent without properties.
     */
    public void addPhotosToAlbum(String albumId, String albumName, String postId, String from, String privacy, String origin) {
        JSONObject props = new JSONObject();
        try {
            props.put("album type", getPrivacyStatusString(privacy));
            props.put("album name", albumName);
            props.put("album id", albumId);
            props.put("post id", postId);
            props.put("from", from);
            props.put("origin", origin);

        } catch (Exception e) {
        }

        sendMixPanelEvent("add photos to album", props);

    }

    public void editPhotos(String from) {
        JSONObject props = new JSONObject();
        try {
            props.put("on", from);

        } catch (Exception e) {
        }

        sendMixPanelEvent("edit photos", props);
    }

    public void enterAlbumName() {
        sendMixPanelEvent("done with album name", null);
    }


    public void maxPhotosError() {
        sendMixPanelEvent("max photos error", null);

    }

    public void choosePhotos(int numOfPhotos, String on) {
        JSONObject props = new JSONObject();
        try {
            props.put("num of photos", numOfPhotos);
            props.put("on", on);

        } catch (Exception e) {
        }
        sendMixPanelEvent("choose photos", props);

    }


    public void cropping() {
        JSONObject props = new JSONObject();
        try {
            props.put("did", "yes");
            props.put("did", "no");

        } catch (Exception e) {
        }
        sendMixPanelEvent("cropping", props);
    }


    public void longClickPicture() {
        sendMixPanelEvent("long click picture", null);
    }

    /**
     * The boolean is recorded as the string "yes" or "no", not as true or false.
     */
    public void inviteAfterCreate(boolean didInvite) {

        JSONObject props = new JSONObject();
        try {
            if (didInvite) {
                props.put("did", "yes");
            } else {
                props.put("did", "no");
            }

        } catch (Exception e) {
        }
        sendMixPanelEvent("invite when create", props);

    }

    /**
     * latestStage and on are stored unchanged. A null in either one removes that key instead of
     * storing null.
     */
    public void backOnJoinAlbum(String on, boolean showedLimitError, String latestStage) {
        JSONObject props = new JSONObject();
        try {
            props.put("on", on);
            props.put("showed limit error", showedLimitError);
            props.put("latest stage", latestStage);

        } catch (Exception e) {
        }
        sendMixPanelEvent("back click upload", props);

    }

    public void inviteFriends(String from, String on) {

        JSONObject props = new JSONObject();
        try {
            props.put("from", from);
            props.put("on", on);

        } catch (Exception e) {
        }
        sendMixPanelEvent("invite friends", props);

    }

    public void retryUpload() {

        sendMixPanelEvent("retry upload", null);
    }

    public void uploadFailed() {
        sendMixPanelEvent("upload failed", null);

    }

    public void closeAppDuringUpload() {
        sendMixPanelEvent("close app during upload", null);
    }

    public void getMoreFollowersClick() {
        sendMixPanelEvent("click get followers", null);

    }

    public void postPhoto(String postId, String albumName, String albumId, String privacy, String content, boolean caption, String with) {
        JSONObject props = new JSONObject();
        try {
            props.put("post id", postId);
            props.put("album name", albumName);
            props.put("album id", albumId);
            props.put("caption", caption);
            props.put("with", with);
            props.put("content", content);
            props.put("album type", getPrivacyStatusString(privacy));

        } catch (Exception e) {
        }

        sendMixPanelEvent("post photo", props);

    }


    /**
     * Album type is put after the other fields, so a null privacy loses only "album type" and "is
     * daily album". "is daily album" is true only when ZenrilixUtils.dailyAlbumId is non-empty and
     * equal to albumId; for example, "a1" and "a1" give true, and an empty daily id gives false.
     */
    public void addToAlbumCompleted(String privacy, String albumName, String albumId, String from, String origin, int numOfPhotos, boolean usedCaption, boolean usedCrop) {

        JSONObject props = new JSONObject();
        try {
            props.put("album name", albumName);
            props.put("album id", albumId);
            props.put("from", from);
            props.put("num of photos", numOfPhotos);
            props.put("origin", origin);
            props.put("used crop", usedCrop);
            props.put("used caption", usedCaption);
            props.put("max photos", ZenrilixApplication.maxPhotos);
            props.put("album type", getPrivacyStatusString(privacy));

            if (!TextUtils.isEmpty(ZenrilixUtils.dailyAlbumId) && ZenrilixUtils.dailyAlbumId.equals(albumId)) {
                props.put("is daily album", true);
            } else {
                props.put("is daily album", false);
            }

        } catch (Exception e) {
        }

        sendMixPanelEvent("add photos to album completed", props);


    }

    public void showAlbumNameError() {
        sendMixPanelEvent("album name error", null);

    }

    /**
     * Matches case-sensitively: "PRIVATE" gives "PRIVATE", while "private", "" or any other text
     * gives "PUBLIC". A null argument throws, and every caller's catch absorbs it.
     */
    private String getPrivacyStatusString(String privacy) {
        if (privacy.equals("PRIVATE")) {
            return "PRIVATE";
        } else {
            return "PUBLIC";
        }
    }


    /**
     * Privacy is the first put, so a null privacy leaves props empty, and the event is sent
     * without properties.
     */
    public void createAlbumCompleted(String privacy, String albumName, String albumId, String from, boolean usedCaption, boolean usedCrop, long maxPhotos, int numOfPhotos, boolean changedCover) {

        JSONObject props = new JSONObject();
        try {
            props.put("album type", getPrivacyStatusString(privacy));
            props.put("album name", albumName);
            props.put("album id", albumId);
            props.put("from", from);
            props.put("used caption", usedCaption);
            props.put("used crop", usedCrop);
            props.put("max photos", maxPhotos);
            props.put("num of photos", numOfPhotos);
            props.put("changed cover", changedCover);

        } catch (Exception e) {
        }

        sendMixPanelEvent("create album completed", props);

    }

    public void showQuickUploadItem(int numOfItems) {
        JSONObject props = new JSONObject();
        try {
            props.put("num of items", numOfItems);

        } catch (Exception e) {
        }

        sendMixPanelEvent("show quick upload item", props);


    }

    /**
     * A chosenDate of zero or less means no date, and the key is left out. A positive value is
     * formatted by DateUtils.longToDate before it is stored.
     */
    public void enterQuickUploads(String from, long chosenDate) {
        JSONObject props = new JSONObject();
        try {
            if (chosenDate > 0) {
                props.put("chosen date", DateUtils.longToDate(chosenDate));

            }
            props.put("from", from);

        } catch (Exception e) {
        }

        sendMixPanelEvent("enter quick uploads", props);


    }

    /**
     * Unlike enterQuickUploads, chosenDate arrives already as a string and is stored unchanged.
     */
    public void noNewImages(String chosenDate) {
        JSONObject props = new JSONObject();
        try {
            props.put("chosen date", chosenDate);
            props.put("time of day", DateUtils.getHour());

        } catch (Exception e) {
        }

        sendMixPanelEvent("no new images", props);


    }

    public void doneLoadingData(String from, int numOfUnsavedPhotos, int numOfPhotos, String chosenDate) {
        JSONObject props = new JSONObject();
        try {
            props.put("from", from);
            props.put("num of unsaved photos", numOfUnsavedPhotos);
            props.put("num of photos", numOfPhotos);
            props.put("chosen date", chosenDate);

        } catch (Exception e) {
        }

        sendMixPanelEvent("done loading data", props);

    }

    public void changeHelperNotificationSettings(boolean isOn) {
        JSONObject props = new JSONObject();
        try {
            props.put("is on", isOn);

        } catch (Exception e) {
        }
        sendMixPanelEvent("change helper notifications", props);


    }

    public void clickSavePhotos(String from, int numOfAlbums, int numOfSelectedPhotos, int numOfPhotos) {
        JSONObject props = new JSONObject();
        try {
            props.put("from", from);
            props.put("num of albums", numOfAlbums);
            props.put("num of selected photos", numOfSelectedPhotos);
            props.put("num of photos", numOfPhotos);

        } catch (Exception e) {
        }

        sendMixPanelEvent("click save photos", props);


    }

    public void showAlbumDialog(int numOfAlbums, String from) {

        JSONObject props = new JSONObject();
        try {
            props.put("from", from);
            props.put("num of albums", numOfAlbums);

        } catch (Exception e) {
        }

        sendMixPanelEvent("show album name dialog", props);

    }

    public void doneWithQuickUploads(boolean didCancel, boolean isNewAlbum, String from, String albumId, String albumName, int numOfPhotos, int numOfSelectedPhotos) {

        JSONObject props = new JSONObject();
        try {
            props.put("from", from);
            props.put("is new album", isNewAlbum);
            props.put("did cancel", didCancel);
            props.put("album id", albumId);
            props.put("album name", albumName);
            props.put("num of photos", numOfPhotos);
            props.put("num of selected photos", numOfSelectedPhotos);

        } catch (Exception e) {
        }

        sendMixPanelEvent("done with quick uploads", props);

    }

    public void showQuickUploadNotif(String chosenDate, int numOfPhotos) {

        JSONObject props = new JSONObject();
        try {
            props.put("num of photos", numOfPhotos);
            props.put("chosen date", chosenDate);

        } catch (Exception e) {
        }

        sendMixPanelEvent("show quick uploads notif", props);

    }

    public void sentComment(String albumName, String albumId, String postId, String on) {

        JSONObject props = new JSONObject();
        try {
            props.put("album name", albumName);
            props.put("album id", albumId);
            props.put("post id", postId);
            props.put("on", on);

        } catch (Exception e) {
        }

        sendMixPanelEvent("comment on a photo", props);

    }

    public void openComments(String from, boolean fromIcon) {
        JSONObject props = new JSONObject();
        try {
            props.put("from", from);
            props.put("from icon", fromIcon);

        } catch (Exception e) {
        }

        sendMixPanelEvent("enter comments page", props);

    }

    public void deleteComment(String postId, String albumName, String albumId, String from) {

        JSONObject props = new JSONObject();
        try {
            props.put("from", from);
            props.put("album id", albumId);
            props.put("album name", albumName);
            props.put("post id", postId);


        } catch (Exception e) {
        }

        sendMixPanelEvent("delete comment", props);

    }

    public void clickNotifications(String notificationType, String index) {
        JSONObject props = new JSONObject();
        try {
            props.put("notification type", notificationType);
            props.put("index", index);


        } catch (Exception e) {
        }

        sendMixPanelEvent("click a notification", props);

    }

    public void enterProfilePage(String from, boolean myProfile) {
        JSONObject props = new JSONObject();
        try {
            props.put("from", from);
            props.put("my profile", myProfile);


        } catch (Exception e) {
        }

        sendMixPanelEvent("enter profile", props);

    }

    /**
     * Only follows are recorded. An unfollow builds props but sends nothing.
     */
    public void follow(String after, String from, boolean isFollow) {
        JSONObject props = new JSONObject();
        try {
            props.put("after", after);
            props.put("from", from);
        } catch (Exception e) {
        }

        if (isFollow) {
            sendMixPanelEvent("follow user", props);
        }


    }

    public void editProfile(boolean userName, boolean email, boolean moto, boolean profilePic, boolean likeMessage, boolean fullname, boolean gender) {

        JSONObject props = new JSONObject();
        try {

            props.put("user name", userName);
            props.put("profile pic", profilePic);
            props.put("email", email);
            props.put("moto", moto);
            props.put("fullname", fullname);
            props.put("gender", gender);
            props.put("like message", likeMessage);

        } catch (Exception e) {
        }
        sendMixPanelEvent("edit profile", props);

    }

    /**
     * The version is stored as a number. Firebase and Facebook receive it as a string through the
     * bundle conversion.
     */
    public void showPopUpUpdate(long version) {

        JSONObject props = new JSONObject();
        try {
            props.put("version", version);
        } catch (Exception e) {
        }

        sendMixPanelEvent("popup update", props);

    }

    public void clickUpdate(long version) {
        JSONObject props = new JSONObject();
        try {
            props.put("version", version);
        } catch (Exception e) {
        }

        sendMixPanelEvent("click update", props);

    }

    public void showPopUpThankYouMsg(String action) {

        JSONObject props = new JSONObject();
        try {
            props.put("action", action);
        } catch (Exception e) {
        }

        sendMixPanelEvent("popup thank you msg", props);

    }

    public void popupTerms() {

        sendMixPanelEvent("popup terms", null);

    }

    /**
     * The terms version is saved as -1 on every call, before the event and even when shouldSend is
     * false.
     */
    public void clickOkOnTerms() {
        PreferencesUtils.saveTermsVersion(-1L);

        sendMixPanelEvent("click ok on terms", null);

    }

    /**
     * album must be non-null. A null throws on the first put, and the event is sent with empty
     * props, which is the no-property path.
     */
    public void enterZenrilixCreator(Album album) {

        JSONObject props = new JSONObject();
        try {
            props.put("album id", album.object_id);
            props.put("album name", album.album_name);


        } catch (Exception e) {
        }

        sendMixPanelEvent("enter zenrilix creator", props);

    }

    /**
     * The same null rule as enterZenrilixCreator applies to selectedAlbums.
     */
    public void createdStory(Album selectedAlbums, int size, String storyId) {

        JSONObject props = new JSONObject();
        try {
            props.put("album id", selectedAlbums.object_id);
            props.put("album name", selectedAlbums.album_name);
            props.put("story id", storyId);
            props.put("num of photos", size);

        } catch (Exception e) {
        }

        sendMixPanelEvent("created story", props);


    }

    public void shareStory(Album selectedAlbums, String storyId, String shareTo) {

        JSONObject props = new JSONObject();
        try {
            props.put("album id", selectedAlbums.object_id);
            props.put("album name", selectedAlbums.album_name);
            props.put("story id", storyId);
            props.put("to", shareTo);

        } catch (Exception e) {
        }

        sendMixPanelEvent("share story", props);


    }

    public void clickAStory(Album album, String storyId, String from) {
        JSONObject props = new JSONObject();
        try {
            props.put("album id", album.object_id);
            props.put("album name", album.album_name);
            props.put("story id", storyId);
            props.put("from", from);

        } catch (Exception e) {
        }

        sendMixPanelEvent("click a story", props);


    }

    public void enterMyStories() {

        sendMixPanelEvent("enter my stories", new JSONObject());
    }

    public void signOut() {

        sendMixPanelEvent("log out", new JSONObject());

    }

    public void showNotifications(String who, boolean state) {
        JSONObject props = new JSONObject();
        try {
            props.put("who", who);
            props.put("state", state);

        } catch (Exception e) {
        }

        sendMixPanelEvent("show notifications", props);


    }

    public void editAlbum(String albumName, String albumId, String privacy, boolean privacyChanged, boolean albumNameChanged) {
        JSONObject props = new JSONObject();
        try {
            props.put("album id", albumId);
            props.put("album name", albumName);
            props.put("privacy", privacy);
            props.put("privacy changed", privacyChanged);
            props.put("album name changed", albumNameChanged);

        } catch (Exception e) {
        }

        sendMixPanelEvent("edit album", props);


    }

    public void enterEditAlbum(String albumName, String albumId) {
        JSONObject props = new JSONObject();
        try {
            props.put("album id", albumId);
            props.put("album name", albumName);

        } catch (Exception e) {
        }

        sendMixPanelEvent("enter edit album", props);


    }

    public void editCoverPhoto(String albumName, String albumId) {

        JSONObject props = new JSONObject();
        try {
            props.put("album id", albumId);
            props.put("album name", albumName);

        } catch (Exception e) {
        }

        sendMixPanelEvent("edit cover photo", props);


    }

    public void removeCoverPhoto(String albumName, String albumId) {

        JSONObject props = new JSONObject();
        try {
            props.put("album id", albumId);
            props.put("album name", albumName);

        } catch (Exception e) {
        }

        sendMixPanelEvent("remove cover photo", props);


    }


    /**
     * Album type is put last, so a null privacy drops only that key and keeps the others.
     */
    public void enterAlbumPage(String from, String privacy, String categoryName, String albumName, String albumId) {

        JSONObject props = new JSONObject();
        try {
            props.put("from", from);
            props.put("album id", albumId);
            props.put("category name", categoryName);
            props.put("album name", albumName);
            props.put("album type", getPrivacyStatusString(privacy));

        } catch (Exception e) {
        }

        sendMixPanelEvent("enter album page", props);


    }

    public void enterSinglePage(String from, boolean isSameUser, String albumName, String origin) {
        JSONObject props = new JSONObject();
        try {
            props.put("from", from);
            props.put("is same user", isSameUser);
            props.put("album name", albumName);
            props.put("origin", origin);

        } catch (Exception e) {
        }

        sendMixPanelEvent("enter single page", props);

    }

    public void failedWithPhoto(String errorMsg) {
        JSONObject props = new JSONObject();
        try {
            props.put("error msg", errorMsg);
        } catch (Exception e) {
        }

        sendMixPanelEvent("image upload failed", props);

    }

    public void sharePicture(String albumId, String albumName) {
        JSONObject props = new JSONObject();
        try {
            props.put("album id", albumId);
            props.put("album name", albumName);

        } catch (Exception e) {
        }

        sendMixPanelEvent("share picture", props);

    }

    public void swipes(int totalSwiped, int totalItems) {
        JSONObject props = new JSONObject();
        try {
            props.put("total swipped", totalSwiped);
            props.put("total items", totalItems);
        } catch (Exception e) {
        }

        sendMixPanelEvent("swipe pics", props);

    }

    public void chooseCategory(String categoryName) {

        JSONObject props = new JSONObject();
        try {
            props.put("category name", categoryName);
        } catch (Exception e) {
        }

        sendMixPanelEvent("choose category", props);

    }

    public void enterTrending() {
        sendMixPanelEvent("enter trending", null);

    }

    public void searchFbLogin() {
        sendMixPanelEvent("log in FB from search", null);

    }

    /**
     * One set of properties is sent under one of two event names chosen by subscribe.
     */
    public void subscribeToAlbum(String from, String albumId, String albumName, boolean subscribe) {
        JSONObject props = new JSONObject();
        try {
            props.put("from", from);
            props.put("album id", albumId);
            props.put("album name", albumName);
        } catch (Exception e) {
        }

        if (subscribe) {
            sendMixPanelEvent("subscribe to album", props);
        } else {
            sendMixPanelEvent("unsubscribe from album", props);
        }


    }

    /**
     * Like subscribeToAlbum, add picks between the add and remove event names for the same
     * properties.
     */
    public void addAlbumToMyAlbums(String from, String albumId, String albumName, boolean add) {
        JSONObject props = new JSONObject();
        try {
            props.put("from", from);
            props.put("album id", albumId);
            props.put("album name", albumName);
        } catch (Exception e) {
        }

        if (add) {
            sendMixPanelEvent("add album to my albums", props);
        } else {
            sendMixPanelEvent("remove album from my albums", props);
        }
    }

    public void deletePost() {
        sendMixPanelEvent("delete photo", null);

    }

    public void openRetentionNotification(int typeIndex) {

        String type = "";
        // Index 0 maps to "create", 1 to "quick_uploads" and 2 to "album". Any other index leaves
        // type as "", and the event is still sent.
        switch (typeIndex) {
            case 0:
                type = "create";
                break;
            case 1:
                type = "quick_uploads";
                break;
            case 2:
                type = "album";
                break;
        }
        JSONObject props = new JSONObject();
        try {
            props.put("type", type);
        } catch (Exception e) {
        }

        sendMixPanelEvent("open retention notification", props);

    }

    public void fullScreenImage(String from) {
        JSONObject props = new JSONObject();
        try {
            props.put("from", from);
        } catch (Exception e) {
        }

        sendMixPanelEvent("full screen image", props);

    }

    public void uploadCompletedNotification() {
        sendMixPanelEvent("upload completed notification", null);

    }

    /**
     * false starts a Mixpanel timer under the event name. A later call with true tracks that name,
     * and Mixpanel adds the elapsed time. These duration events go to Mixpanel only, not to
     * Facebook or Firebase.
     */
    public void myAlbumsDuration(boolean finished) {
        if (shouldSend()) {
            if (!finished) {
                mixpanel.timeEvent("duration my albums");
            } else {
                mixpanel.track("duration my albums", null);
            }
        }
    }

    /**
     * Uses the same start-then-track pairing as myAlbumsDuration, under its own event name.
     */
    public void updatesDuration(boolean finished) {
        if (shouldSend()) {
            if (!finished) {
                mixpanel.timeEvent("duration updates");
            } else {
                mixpanel.track("duration updates", null);
            }
        }
    }

    /**
     * Uses the same start-then-track pairing as myAlbumsDuration, under its own event name.
     */
    public void browsingDuration(boolean finished) {
        if (shouldSend()) {
            if (!finished) {
                mixpanel.timeEvent("duration album browsing");
            } else {
                mixpanel.track("duration album browsing", null);
            }
        }
    }

    /**
     * Uses the same start-then-track pairing, covering app time under its own event name.
     */
    public void appDuration(boolean finished) {
        if (shouldSend()) {
            if (!finished) {
                mixpanel.timeEvent("duration app");
            } else {
                mixpanel.track("duration app", null);
            }
        }
    }

    public void didntInvite(String creator, String albumName, String albumId, String from, int amountOfFriends) {
        JSONObject props = new JSONObject();
        try {
            props.put("album name", albumName);
            props.put("album id", albumId);
            props.put("from", from);
            props.put("creator", creator);
            props.put("amount of friends", amountOfFriends);

        } catch (Exception e) {
        }
        sendMixPanelEvent("didnt invite", props);

    }

    /**
     * shareOn and inviteZenrilixFriends both record "invite to album". They differ only in the
     * count keys that inviteZenrilixFriends adds, while shareClick uses a separate button event.
     */
    public void shareOn(String creator, String albumName, String albumId, String to, String from) {

        JSONObject props = new JSONObject();
        try {
            props.put("album name", albumName);
            props.put("album id", albumId);
            props.put("to", to);
            props.put("from", from);
            props.put("creator", creator);

        } catch (Exception e) {
        }

        sendMixPanelEvent("invite to album", props);

    }

    public void inviteZenrilixFriends(String creator, String albumName, String albumId, String to, String from, int howManyPeople, int amountOfFriends) {
        JSONObject props = new JSONObject();
        try {
            props.put("album name", albumName);
            props.put("album id", albumId);
            props.put("to", to);
            props.put("from", from);
            props.put("creator", creator);
            props.put("amount of friends", amountOfFriends);
            props.put("how many people", howManyPeople);


        } catch (Exception e) {
        }

        sendMixPanelEvent("invite to album", props);

    }

    public void cameraPermission() {
        sendMixPanelEvent("refuse camera permissions", null);

    }

    public void copyLink() {
        sendMixPanelEvent("copy link", null);

    }

    public void downloadImage() {
        sendMixPanelEvent("download image", null);
    }

    public void galleryPermission(String from) {
        JSONObject props = new JSONObject();
        try {
            props.put("from", from);
        } catch (Exception e) {
        }

        sendMixPanelEvent("refuse gallery permissions", props);

    }

    public void contactsPermission() {
        sendMixPanelEvent("refuse contacts permissions", null);
    }

    /**
     * props must be non-null, because keys() is called outside the try block. Each key has its
     * spaces turned into underscores, and each value is passed through String.valueOf; for
     * example, "num of photos" = 3 becomes num_of_photos = "3". An exception stops the loop, and
     * the keys copied so far are returned.
     */
    public Bundle returnBundleFromJsonObject(JSONObject props) {

        Bundle bundle = new Bundle();
        Iterator<String> iterator = props.keys();
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();

                bundle.putString(key.replace(" ", "_"), String.valueOf(props.get(key)));
            }
        } catch (Exception e) {
        }

        return bundle;
    }

    /**
     * Returns "fb" whenever the Facebook SDK holds an access token, and "email" otherwise.
     */
    public String getLoginType() {

        if (AccessToken.getCurrentAccessToken() != null) {
            return "fb";
        }

        return "email";
    }

    /**
     * Returns "" when there is no current user or its object_id is empty. Callers store that value
     * as it is.
     */
    public String getCurrentUserId() {

        if (ZenrilixApplication.currentUser.getCurrentUser() != null && !TextUtils.isEmpty(ZenrilixApplication.currentUser.getCurrentUser().object_id)) {
            return ZenrilixApplication.currentUser.getCurrentUser().object_id;
        }
        return "";

    }

    public boolean shouldSend() {
        // Returns false in debug builds, and then nothing reaches Mixpanel, Facebook or Firebase.
        // The first term compares two fixed strings that never match, so the result depends only
        // on ZenrilixApplication.isDebug.
        return !"prod".contentEquals("dev") && !ZenrilixApplication.isDebug;
    }


}
