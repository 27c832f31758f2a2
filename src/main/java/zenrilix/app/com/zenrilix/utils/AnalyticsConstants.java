/*
 * Holds string labels for app events, their parameters, parameter values and user properties, all
 * as public static final String constants grouped by line comments. Nothing here computes or sends
 * anything. Any string comparison sees the quoted text, not the field name, and the two often
 * differ. Several fields share identical texts, and a few texts differ only by an underscore,
 * letter case or a suffix, so equals-based checks must use the exact literal.
 */
package zenrilix.app.com.zenrilix.utils;

/**
 * Declared final and made only of static constants, so no instance is needed to read any value;
 * each is a compile-time constant, so a class using one keeps the text fixed when that class is
 * built and must be rebuilt to see a change.
 */
public final class AnalyticsConstants {


//events
    public static final String EVT_RETRY_UPLOAD = "retry upload";
    /**
     * Fields prefixed EVT_ hold event texts in lowercase words joined by spaces; the text, not the
     * field name, is what any string comparison sees, and the two often differ.
     */
    public static final String EVT_GOOGLE_SIGNIN_ERROR = "error on google signin";
    public static final String EVT_ENTER_LOGIN = "enter login page";
    public static final String EVT_TIME_IN_APP = "duration app";
    public static final String EVT_TIME_MY_ALBUMS = "duration my albums";
    public static final String EVT_TIME_UPDATES = "duration updates";
    public static final String EVT_ENTER_QUICK_UPLOADS = "enter quick uploads";
    public static final String EVT_ENTER_MY_STORIES = "enter my stories";
    public static final String EVT_CLICK_A_STORY = "click a story";
    public static final String EVT_CREATED_STORY = "created story";
    /**
     * Text differs from EVT_NOTIF_CLICK further down ("enter notification page"), so the two are
     * separate labels even though their names look alike.
     */
    public static final String EVT_CLICK_NOTIFICATIONS = "click a notification";
    public static final String EVT_SHARE_STORY = "share story";
    public static final String EVT_ALBUM_BROWSING = "duration album browsing";
    public static final String EVT_ENTER_ALBUM_PAGE = "enter album page";
    public static final String EVT_ENTER_TRENDING = "enter trending";
    public static final String EVT_ERROR_LOGIN = "error on login page";
    public static final String EVT_POPUP_THANKS_MSG = "popup thank you msg";
    public static final String EVT_POPUP_TERMS = "popup terms";
    public static final String EVT_POPUP_TERMS_OK_CLICK = "click ok on terms";
    /**
     * Name and text differ in word order and wording, so match against the quoted text rather than
     * the field name.
     */
    public static final String EVT_BACK_LOGIN_FB = "fb signup back click";
    public static final String EVT_BACK_SIGNUP = "mail signup back click";
    public static final String EVT_ERROR_FB_PAGE = "error on fb page";
    public static final String EVT_BACK_FROM_LOGIN = "login back click";
    public static final String EVT_DELETE_COMMENT = "delete comment";
    public static final String EVT_DELETE_POST = "delete photo";
    public static final String EVT_NO_NEW_IMAGES = "no new images";
    public static final String EVT_MAX_PHOTOS_ERROR = "max photos error";
    public static final String EVT_ERROR_SIGNUP = "error on mail page";
    public static final String EVT_COMPLETE_SIGNUP = "complete signup";
    public static final String EVT_COMPLETE_SIGNIN = "complete login";
    public static final String EVT_REFUSE_CONTACTS_PERMISSION = "refuse contacts permissions";
    /**
     * The field name speaks of cancelling sign-in while the text speaks of refusing permissions;
     * equals compares the text only.
     */
    public static final String EVT_CANCEL_SIGNIN = "refuse facebook permissions";
    public static final String EVT_DIDNT_INVITE = "didnt invite";
    public static final String EVT_DONE_FB_FRIENDS_ONBOARDING = "done on fb friends onboarding";
    public static final String EVT_ENTER_FEATURED_PAGE = "enter featured page";
    public static final String EVT_ENTER_PROFILE = "enter profile";
    public static final String EVT_ENTER_SIGNUP_FB = "enter fb signup page";
    public static final String EVT_ENTER_ONBOARDING_PAGE = "enter onboarding page";
    public static final String EVT_CLICK_LOGIN_EMAIL = "click log in with email";
    public static final String EVT_ENTER_SIGNUP = "enter mail signup page";
    public static final String EVT_CLICK_LOGIN_GOOGLE = "click google onboarding";
    public static final String EVT_CLICK_LOGIN_FACEBOOk = "click fb onboarding";
    public static final String EVT_ENTER_CREATOR = "enter zenrilix creator";
    public static final String EVT_ENTER_SINGLE_PAGE = "enter single page";
    /**
     * Despite the ENTER name, the text reads "done with album name", a label separate from
     * EVT_SHOW_ALBUM_NAME_ERROR and EVT_ALBUM_NAME_DIALOG nearby.
     */
    public static final String EVT_ENTER_ALBUM_NAME = "done with album name";
        public static final String EVT_SHOW_ALBUM_NAME_ERROR = "album name error";
        public static final String EVT_EDIT_ALBUM = "edit album";
        public static final String EVT_EDIT_COVER_PHOTO = "edit cover photo";
    public static final String EVT_REMOVE_COVER_PHOTO = "remove cover photo";
    public static final String EVT_ALBUM_NAME_DIALOG = "show album name dialog";
    public static final String EVT_ENTER_EDIT_ALBUM = "enter edit album";
    public static final String EVT_SHARE_PIC = "share picture";
    public static final String EVT_DOWNLOAD_IMAGE = "download image";
    /**
     * Same text as VALUE_EDIT_PHOTOS in the params section; the two literals are equal and, being
     * interned, are even the same String object.
     */
    public static final String EVT_EDIT_PHOTOS = "edit photos";
    public static final String EVT_CLICK_SIGNUP = "click sign up";
    /**
     * A plain BACK name with the text "back click upload"; it is separate from the other
     * back-click events above, which carry their own texts.
     */
    public static final String EVT_BACK = "back click upload";
    public static final String EVT_UPLOAD_COMPLETED_NOTIFICATION = "upload completed notification";
    public static final String EVT_DONE_LOADING_DATA = "done loading data";
    /**
     * Text is "choose photos", identical to VALUE_CHOOSE_PHOTOS, so equals cannot tell this event
     * text from that parameter value.
     */
    public static final String EVT_TAKE_IMAGE = "choose photos";
    public static final String EVT_GALLERY_PERMISSIONS = "refuse gallery permissions";
    public static final String EVT_CAMERA_PERMISSIONS = "refuse camera permissions";
    public static final String EVT_CROPPING = "cropping";
    public static final String EVT_CLOSE_APP_DURING_UPLOAD = "close app during upload";
    public static final String EVT_CHOOSE_CATEGORY = "choose category";
    public static final String EVT_SHARE_FEATURED_PAGE = "share featured page";
    public static final String EVT_UPLOAD_FAILED = "upload failed";
    public static final String EVT_IMAGE_UPLOAD_FAILED = "image upload failed";
    /**
     * The text "invite to album" is a prefix of EVT_SHARE_CLICK ("invite to album btn click"), so
     * a startsWith or contains check on it matches both.
     */
    public static final String EVT_SHARE = "invite to album";
    /**
     * Same text as VALUE_ADD_PHOTOS; EVT_JOIN_ALBUM_COMPLETED below is this text plus "
     * completed", so it too matches a prefix test on this one.
     */
    public static final String EVT_ADD_TO_ALBUM = "add photos to album";
    public static final String EVT_JOIN_ALBUM_COMPLETED = "add photos to album completed";
    /**
     * Text "enter create album" contains VALUE_CREATE ("create album") as a substring; equals
     * keeps them apart, contains does not.
     */
    public static final String EVT_CREATE_NEW_ALBUM = "enter create album";
    public static final String EVT_CREATE_ALBUM_COMPLETED = "create album completed";
    public static final String EVT_SHOW_NOTIFICATIONS = "show notifications";
    public static final String EVT_DONE_QUICK_UPLOADS = "done with quick uploads";
    public static final String EVT_FULL_SCREEN_IMAGE = "full screen image";
    public static final String EVT_INVITE_FRIENDS = "invite friends";
    public static final String EVT_OPEN_COMMENTS = "enter comments page";
    public static final String EVT_LIKE = "like a photo";
    public static final String EVT_NOTIF_CLICK = "enter notification page";
    public static final String EVT_POST_PHOTO = "post photo";
    public static final String EVT_SENT_COMMENTS = "comment on a photo";
    public static final String EVT_LONG_CLICK_PIC = "long click picture";
    public static final String EVT_EXAMPLE_ALBUM_CLICK = "click example album";
    public static final String EVT_POPUP_UPDATE = "popup update";
    public static final String EVT_INVITE_AFTER_CREATE = "invite when create";
    public static final String EVT_LOG_OUT = "log out";
    public static final String EVT_FEEDBACK_CLICK = "send feedback from feed";
    public static final String EVT_SHARE_CLICK = "invite to album btn click";
    public static final String EVT_INVITE_FRIENDS_CLICK = "click get followers";
    /**
     * Differs from PARAM_COPY_LINK only by a space where that one has an underscore, so they are
     * two distinct strings.
     */
    public static final String EVT_COPY_LINK = "copy link";
    public static final String EVT_LAUNCH_APP = "launch app";
    public static final String EVT_SHOW_QUICK_UPLOADS_NOTIFICATION = "show quick uploads notif";
    public static final String EVT_SHOW_QUICK_UPLOAD_ITEM = "show quick upload item";
    public static final String EVT_OPEN_RETENTION_NOTIFICATION = "open retention notification";
    /**
     * This and EVT_FB_LOGIN_FROM_SEARCH both describe a login from search, but their texts differ
     * in wording and letter case, so equals and even equalsIgnoreCase treat them as different.
     */
    public static final String EVT_SEARCH_FB_LOGIN = "log in FB from search";
    public static final String EVT_ADD_ALBUM = "add album to my albums";
    public static final String EVT_REMOVE_ALBUM = "remove album from my albums";
    public static final String EVT_CHANGE_HELPER_NOTIFICATIONS = "change helper notifications";
    public static final String EVT_CLICK_SAVE_PHOTOS = "click save photos";
    public static final String EVT_CLICK_UPDATE = "click update";
    public static final String EVT_EDIT_PROFILE = "edit profile";
    public static final String EVT_FB_LOGIN_FROM_MAIL = "fb login from mail signup";
    public static final String EVT_FB_LOGIN_FROM_SEARCH = "fb login from search";
    public static final String EVT_FOLLOW_USER = "follow user";
    /**
     * A single word with no qualifier, unlike the other event texts.
     */
    public static final String EVT_NEXT = "next";
    public static final String EVT_SEARCH_CLICK = "enter search page";
    public static final String EVT_SUBSCRIBE_ALBUM = "subscribe to album";
    public static final String EVT_UNSUBSCRIBE_ALBUM = "unsubscribe from album";
    /**
     * Last of the event texts; fields from here on are named as parameters or values, though the
     * grouping comments are not a strict split by prefix.
     */
    public static final String EVT_SWIPE_PICS = "swipe pics";

//params

    public static final String PARAM_INDEX = "index";
    /**
     * PARAM_ fields hold parameter names; VALUE_ fields mixed in between hold texts named as
     * values, and a few fields such as USED_CROP and MAX_PHOTOS carry neither prefix.
     */
    public static final String PARAM_TEXT = "text";
    public static final String PARAM_ERROR_MSG = "error msg";
    public static final String PARAM_LATEST_STAGE = "latest stage";
    public static final String PARAM_NUM_OF_UNSAVED_PHOTOS = "num of unsaved photos";
    public static final String PARAM_FROM_ICON = "from icon";
    public static final String PARAM_INVITE_FRIENDS_DL = "invite friends dl";
    public static final String PARAM_ALBUM_TYPE = "album type";
    /**
     * VALUE_OTHER and VALUE_FB_FRIENDS sit among the parameter names; the section comment above
     * does not make them parameter names.
     */
    public static final String VALUE_OTHER = "other";
    public static final String VALUE_FB_FRIENDS = "fb friend";
    public static final String PARAM_ALBUM_NAME = "album name";
    public static final String PARAM_ALBUM_DESCRIPTION = "album description";
    public static final String PARAM_SIGNUP_FROM_WHERE = "signup from";
    public static final String PARAM_STORY_ID = "story id";
    public static final String VALUE_ALL_POSTS = "all posts";
    public static final String VALUE_LIKES_ACTIVITY = "likes";
    public static final String VALUE_PARTICIPANTS_ACTIVITY = "participants";
    public static final String VALUE_GIF = "gif";
    /**
     * No PARAM_ or VALUE_ prefix; USED_CAPTION further down follows the same pattern next to
     * PARAM_CAPTION.
     */
    public static final String USED_CROP = "used crop";
    public static final String VALUE_PASS_IT_ON = "pass it on";
    public static final String PARAM_NUM_OF_PHOTOS = "num of photos";
    /**
     * Upper-case text, unlike the lower-case texts around it; equals is case-sensitive, so
     * "public" would not match.
     */
    public static final String PARAM_PUBLIC_STATUS = "PUBLIC";
    public static final String PARAM_PRIVATE_STATUS = "PRIVATE";
    public static final String VALUE_INVITE_DL = "invite dl";
    public static final String VALUE_QUICK_UPLOADS_ITEM = "quick uploads item";
    /**
     * Words joined by an underscore instead of a space; the same holds for
     * VALUE_NOTIFICATION_RETENTION, VALUE_EXAMPLE_ALBUMS, PARAM_EXAMPLE_ALBUM and PARAM_COPY_LINK.
     */
    public static final String VALUE_WELCOME_ITEM = "welcome_item";
    public static final String PARAM_INVITE_TO_ALBUM_DL = "invite to album dl";
    public static final String PARAM_INVITED_USER_ID = "invited user id";
    public static final String VALUE_ZENRILIX_HELPER = "zenrilix helper";
    public static final String VALUE_ALBUM_CREATOR = "album creator";
    public static final String VALUE_FEATURED = "featured";
    public static final String PARAM_CHANGED_COVER = "changed cover";
    public static final String PARAM_ALBUM_ID = "album id";
    public static final String PARAM_ALBUM_NAME_CHANGED = "album name changed";
    public static final String PARAM_PRIVACY = "privacy";
    public static final String PARAM_ALBUM = "album";
    /**
     * Text "max photos" is a prefix of EVT_MAX_PHOTOS_ERROR ("max photos error").
     */
    public static final String MAX_PHOTOS = "max photos";
    public static final String PARAM_TOTAL_SWIPPED = "total swipped";
    public static final String VALUE_NOTIFICATION_RETENTION = "notification_retention";
    /**
     * Singular "notification", while VALUE_NOTIFICATIONS below is "notifications" and
     * VALUE_NOTIFICATION_RETENTION above starts with "notification_"; a startsWith test on this
     * text matches all three.
     */
    public static final String VALUE_NOTIFICATION = "notification";
    public static final String VALUE_FEED_ITEM = "feed item";
    public static final String PARAM_FROM = "from";
    public static final String PARAM_CREATOR = "creator";
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_FIELD = "field";
    public static final String PARAM_AFTER = "after";
    public static final String VALUE_CLOSE_POPUP = "close popup";
    public static final String VALUE_MENU = "menu";
    public static final String PARAM_PROFILE_PIC = "profile pic";
    public static final String VALUE_NOTIFICATIONS = "notifications";
    public static final String VALUE_PROFILE = "profile";
    public static final String VALUE_SINGLE_PAGE = "single page";
    public static final String VALUE_ALBUM_PAGE = "album page";
    public static final String PARAM_WHO = "who";
    public static final String PARAM_WITH = "with";
    public static final String VALUE_COMMENTS = "comments";
    public static final String VALUE_EDIT_PHOTOS = "edit photos";
    /**
     * Same text "email" as PARAM_EMAIL further down, one named as a value and one as a parameter;
     * the strings alone cannot show which role they play.
     */
    public static final String VALUE_EMAIL = "email";
    /**
     * Holds "fb", the same text as VALUE_SHARE_FB in the values section.
     */
    public static final String VALUE_FACEBOOK = "fb";
    public static final String PARAM_SHOWED_LIMIT_ERROR = "showed limit error";
    public static final String VALUE_GALLERY = "gallery";
    public static final String VALUE_CAMERA = "camera";
    public static final String VALUE_INSTAGRAM = "instagram";
    public static final String VALUE_PERMISSIONS = "permissions";
    public static final String VALUE_ONBOARDING = "onboarding";
    public static final String VALUE_BEST_ALBUM_PAGE = "best album page";
    public static final String VALUE_AFTER_CREATE = "after create";
    public static final String VALUE_CONGRATS = "create congrats";
    public static final String VALUE_DAILY_ALBUM = "daily album";
    public static final String VALUE_MY_STORIES = "my stories";
    public static final String VALUE_FEED = "feed";
    public static final String VALUE_UPDATES = "updates";
    public static final String VALUE_UPLOAD_COMPLETED = "upload completed";
    /**
     * Named without a prefix; its text "upload done" differs from VALUE_UPLOAD_COMPLETED ("upload
     * completed") just above.
     */
    public static final String UPLOAD_DONE = "upload done";
    public static final String VALUE_ZENRILIX_MVP = "zenrilix mvp";
    public static final String VALUE_MY_ALBUMS = "my albums";
    public static final String VALUE_ALBUM_HEADER = "album header";
    public static final String PARAM_STATE = "state";
    public static final String PARAM_TOTAL_ITEMS = "total items";
    /**
     * Yes and no are kept as the strings "no" and "yes", not as booleans, so a check must compare
     * text.
     */
    public static final String VALUE_NO = "no";
    public static final String VALUE_YES = "yes";
    public static final String VALUE_ACTION_BAR = "action bar";
    /**
     * Field name and text differ: the text is "category name", and PARAM_DATE below likewise holds
     * "chosen date".
     */
    public static final String PARAM_CATEGORY = "category name";
    public static final String PARAM_DATE = "chosen date";
    public static final String PARAM_NUM_OF_ITEMS = "num of items";
    public static final String VALUE_GOOGLE = "google";
    public static final String PARAM_FULLNAME = "fullname";
    /**
     * "username" is one word here, while PARAM_USER_NAME two lines down is "user name" with a
     * space; the two do not compare equal.
     */
    public static final String VALUE_USERNAME = "username";
    public static final String PARAM_GENDER = "gender";
    public static final String PARAM_USER_NAME = "user name";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_ORIGIN = "origin";
    public static final String PARAM_DID = "did";
    public static final String PARAM_FRIENDS_AMOUNT = "amount of friends";
    public static final String PARAM_POST_ID = "post id";
    public static final String PARAM_POST = "post";
    public static final String PARAM_USER_ID = "user id";
    public static final String PARAM_IS_SAME_USER = "is same user";
    public static final String PARAM_NUM_OF_ALBUMS = "num of albums";
    public static final String PARAM_COPY_LINK = "copy_link";
    /**
     * These two parameter texts are spelled out in full, while the share values in the values
     * section use shorter texts, so they do not equal those values.
     */
    public static final String PARAM_WHATSAPP = "whatsapp";
    public static final String PARAM_FB = "facebook";
    public static final String PARAM_MY_PROFILE = "my profile";
    public static final String PARAM_PRIVACY_CHANGED = "privacy changed";
    public static final String VALUE_EMPTY_FEED = "empty feed post";
    public static final String VALUE_EMPTY_MY_ALBUMS = "empty my albums";
    public static final String VALUE_EMPTY_UPDATES = "empty updates post";
    public static final String VALUE_FIRST_LAUNCH = "first launch";
    public static final String VALUE_TOP_BAR = "top bar";
    public static final String VALUE_MORE_MENU = "more menu";
    /**
     * Same text "album name" as PARAM_ALBUM_NAME.
     */
    public static final String VALUE_ALBUM_NAME = "album name";
    public static final String VALUE_CATEGORIES = "categories";
    public static final String PARAM_TIME = "time of day";
    public static final String VALUE_PASSWORD = "password";
    public static final String VALUE_EXPLORE = "explore";
    public static final String VALUE_TRENDING = "trending";
    public static final String VALUE_SEARCH = "search";
    public static final String VALUE_OUTSIDE_THE_APP = "outside the app";
    public static final String VALUE_CHOOSE_PHOTOS = "choose photos";
    public static final String VALUE_FRIENDS_ONBOARDING = "onboarding fb friends";
    public static final String VALUE_CONTACTS = "contacts";
    public static final String VALUE_EMPTY_ALBUM_PAGE = "empty album page";
    public static final String VALUE_EMPTY_PROFILE = "empty profile";
    public static final String PARAM_IS_ON = "is on";
    public static final String PARAM_ON = "on";
    public static final String PARAM_MANUALLY = "manualy";
    public static final String PARAM_CAPTION = "caption";
    public static final String USED_CAPTION = "used caption";
    public static final String VALUE_ALBUM_NOTIFICATION = "album notification";
    public static final String VALUE_ALBUM_PAGE_FOOTER = "album page bottom banner";
    public static final String PARAM_TYPE = "type";
    public static final String VALUE_AFTER_STORY_CREATE = "after story create";
    public static final String VALUE_CREATE_PROCESS = "create process";
    public static final String VALUE_CREATE = "create album";
    public static final String PARAM_NUM_OF_SELECTED_PHOTOS = "num of selected photos";
    public static final String PARAM_HOW_MANY = "how many people";
    public static final String PARAM_FRIENDS_FOLLOWED = "friends followed";
    public static final String PARAM_FB_FRIENDS = "fb friends presented";
    /**
     * Plural "example_albums" here and singular "example_album" on the next line; they differ by
     * one trailing letter.
     */
    public static final String VALUE_EXAMPLE_ALBUMS = "example_albums";
    public static final String PARAM_EXAMPLE_ALBUM = "example_album";
    public static final String VALUE_ZENRILIX_FRIENDS = "zenrilix friends";
    public static final String PARAM_SEARCH_TEXT = "search text";
    public static final String PARAM_DID_CANCEL = "did cancel";
    public static final String PARAM_START_SESSION_FROM_WHERE = "start session from";
    public static final String VALUE_PIC = "pic";
    public static final String VALUE_UPLOAD = "upload";
    /**
     * Text "version" is a prefix of ANALYTICS_VERSION_NAME ("version name") in the user-property
     * section.
     */
    public static final String PARAM_VERSION_NUM = "version";
    public static final String PARAM_SHARE_TO = "to";
    public static final String PARAM_CONTENT = "content";
    public static final String PARAM_MOTO = "moto";
    public static final String VALUE_FACEBOOK_ADS = "facebook ads";

//values

    public static final String VALUE_SHARE_TWITTER = "twitter";
    /**
     * Share-target texts begin here, mostly short forms; IS_DAILY_ALBUM and IS_NEW_ALBUM sit among
     * them with no VALUE_ prefix.
     */
    public static final String VALUE_SHARE_SMS = "sms";
    /**
     * Text "is daily album" contains VALUE_DAILY_ALBUM ("daily album") from the params section.
     */
    public static final String IS_DAILY_ALBUM = "is daily album";
    public static final String VALUE_SHARE_VIBER = "viber";
    public static final String VALUE_SHARE_OTHERS = "others";
    public static final String VALUE_SHARE_FB = "fb";
    public static final String VALUE_SHARE_WHATSAPP = "wa";
    public static final String VALUE_SHARE_COPY = "copy";
    public static final String VALUE_SHARE_MESSANGER = "messanger";
    public static final String VALUE_FOLLOWERS = "followers";
    public static final String VALUE_FOLLOWING = "following";
    /**
     * Named as a parameter though it sits in the values section, as does PARAM_LIKE_MSG below.
     */
    public static final String PARAM_NOTIFICATION_TYPE = "notification type";
    /**
     * Same text as EVT_ADD_TO_ALBUM, "add photos to album".
     */
    public static final String VALUE_ADD_PHOTOS = "add photos to album";
    public static final String IS_NEW_ALBUM = "is new album";
    public static final String PARAM_LIKE_MSG = "like message";
    public static final String VALUE_ADD_THANK_YOU_MSG = "add thank you msg";

//user properties

    public static final String ANALYTICS_IS_FACEBOOK = "is facebook";
    public static final String ANALYTICS_USER_FROM_NOTIFICATIONS = "is from notification";
    /**
     * First-time and second-time are two separate keys, each with its own text; nothing in this
     * class ties them together or sets either.
     */
    public static final String ANALYTICS_USER_FIRST_TIME = "is first time";
    public static final String ANALYTICS_USER_SECOND_TIME = "is second time";
    public static final String ANALYTICS_VERSION_NAME = "version name";
    public static final String ANALYTICS_USER_UPLOADED_PICTURE = "is uploaded a picture";
    /**
     * These three hold only labels for the current user's name, email and id; the constants
     * themselves carry no user values.
     */
    public static final String ANALYTICS_USER_CURRENT_NAME = "current user name";
    public static final String ANALYTICS_USER_CURRENT_MAIL = "current user email";
    public static final String ANALYTICS_USER_CURRENT_ID = "current user id";


}
