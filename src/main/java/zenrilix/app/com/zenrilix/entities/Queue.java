/*
 * Builds one queued backend request as a Firebase-mapped entity. Each constructor or setQueueFor…
 * method sets `type` plus the fields that type needs, so an instance is configured once for a
 * single request kind. About half of the setters also fill `mapToSave` directly. Other kinds are
 * read back through the matching @Exclude method instead: savePostMap, deletePostMap, changeCover,
 * toRespondMap, toFollowerMap, toTimeZone or toMap. Several setters take the sender from
 * `ZenrilixApplication.currentUser` and embed album, post and user projections from those classes'
 * own map methods.
 */
package zenrilix.app.com.zenrilix.entities;

import android.text.TextUtils;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.utils.NullUtils;

@IgnoreExtraProperties
public class Queue {
    /*general:
    * type
    * object_id*/
    public String user_id;
    /**
     * Shared id slot: it holds the album id or post id, depending on the request kind.
     */
    public String object_id;//album_id/post_id
    public Posts post;
    public String type;
    /**
     * Defaults to "Android" and is copied into most payload maps.
     */
    public String device_type = "Android";

    /*albums*/
    public Album album;
    public String privacy_status;

    /*posts*/
    public String post_user_id;
    public long created_at;
    /**
     * For new_post it is copied into savePostMap; for the add or remove post kinds it is set but
     * not carried by toMap.
     */
    public boolean is_new_album = false;

    public User who_sent;

    /**
     * payload written to the queue
     */
    public Map<String, Object> mapToSave;

    /**
     * Invitee map for send_album, stored as given and placed unchanged into mapToSave.
     */
    public Map<String, Object> people_to_invite;

    public String post_id;
    public User user;
    /**
     * Filled only by the constructor for the follower kinds and read by toFollowerMap.
     */
    public String follows;//id of friend
    public String following_user;//id of user

    public String story_id;
    public String album_id;

    public String name;


    /**
     * No-argument constructor for Firebase deserialization; fields keep their defaults until a
     * setter runs.
     */
    public Queue() {

    }

    /**
     * @param post_id   post id, or the following user for follower types
     * @param commentId comment id, or the followed user for follower types
     * @param type      queue type
     */
    public Queue(String post_id, String commentId, String type) {
        this.type = type;
        // `type` must be non-null because equals is called on it. For the two follower kinds the
        // first argument becomes following_user and the second becomes follows. For example, ("a",
        // "b", "add_new_follower") later gives toFollowerMap {follows=b, following_user=a,
        // type=add_new_follower}. For delete_respond they become post_id and commentId. For any
        // other type only `type` is kept.
        if (!type.equals("add_new_follower") && !type.equals("remove_follower")) {
            if (type.equals("delete_respond")) {
                this.post_id = post_id;
                this.commentId = commentId;
            }
        } else {
            this.following_user = post_id;
            this.follows = commentId;
        }
    }

    /**
     * Deep link request with an explicit table; unlike the two deep link setters, user_id is left
     * untouched.
     */
    public Queue(String table, String name, String pic, String object_id) {
        this.table = table;
        this.name = name;
        this.pic = pic;
        type = "create_dynamic_link";
        this.object_id = object_id;
    }

    /**
     * Comment response; `user` is later written as who_sent by toRespondMap, so post and user must
     * be non-null before that call.
     */
    public Queue(Posts post, User user, String commentId) {
        this.post = post;
        this.user = user;
        this.commentId = commentId;
        type = "respond";
    }

    /**
     * Read back through toTimeZone, which is the only map that carries `timezone`.
     */
    public void setQueueForTimezoneChanged(String timezoneId, String user_id) {
        this.timezone = timezoneId;
        this.user_id = user_id;
        type = "timezone_changed";
    }

    public void setQueueForStory(String album_id, String user_id, String story_id, User who_sent) {
        this.who_sent = who_sent;
        this.user_id = user_id;
        this.album_id = album_id;
        this.story_id = story_id;
        this.type = "send_story_notification";

        //set map
        mapToSave = new HashMap<>();
        mapToSave.put("type", type);
        mapToSave.put("user_id", user_id);
        // If the sender fails the NullUtils check, the who_sent key is still written, with a null
        // value, so the payload keeps the same keys.
        if (NullUtils.checkIfUserAlright(who_sent)) {
            mapToSave.put("who_sent", who_sent.whoSent());
        } else {
            mapToSave.put("who_sent", null);
        }
        mapToSave.put("story_id", story_id);
        mapToSave.put("album_id", album_id);
    }


    public void setQueueForAlgoliaUser(User user, boolean isEdit) {

        // When the user fails the check nothing happens: `type` is not set and mapToSave keeps
        // whatever it held before. The type "new_user" exists only inside the map.
        if (NullUtils.checkIfUserAlright(user)) {

            mapToSave = new HashMap<>();
            mapToSave.put("type", "new_user");
            mapToSave.put("object_id", user.object_id);
            // Null or empty profile strings are left out of the map, not written as empty values.
            if (user.user_name != null && !user.user_name.isEmpty()) {
                mapToSave.put("user_name", user.user_name);
            }
            if (user.full_name != null && !user.full_name.isEmpty()) {
                mapToSave.put("full_name", user.full_name);
            }
            if (user.email != null && !user.email.isEmpty()) {
                mapToSave.put("email", user.email);
            }
            if (user.profile_pic != null && !user.profile_pic.isEmpty()) {
                mapToSave.put("profile_pic", user.profile_pic);
            }

            // The edit flag is added only when true, so a new-user payload has no edit key at all.
            if(isEdit) {
                mapToSave.put("edit", true);
            }
            mapToSave.put("device_type", device_type);
        }
    }

    /**
     * @param album add_album_to_profile remove_album_from_profile
     * @param bool  true == addAlbum false == removeAlbum
     */
    public void setQueueForAddOrRemoveAlbum(Album album, boolean bool) {
        //are currentUser = who_sent
        this.who_sent = ZenrilixApplication.currentUser.getCurrentUser();
        // who_sent.whoSent() is called below, so getCurrentUser() must return a non-null user and
        // `album` must be non-null.
        this.album = album;

        // true selects add_album_to_profile; false selects remove_album_from_profile.
        if (bool) type = "add_album_to_profile";
        else type = "remove_album_from_profile";

        mapToSave = new HashMap<>();
        mapToSave.put("album", album.AlbumDictionaryToMap());
        mapToSave.put("who_sent", who_sent.whoSent());
        mapToSave.put("type", this.type);
        mapToSave.put("device_type", device_type);

    }

    /**
     * @param album new_album
     */
    public void setQueueForAlbumCreated(Album album) {
        //are currentUser = who_sent
        this.who_sent = ZenrilixApplication.currentUser.getCurrentUser();
        // Same payload shape as add/remove album, minus the choice of type; the current user must
        // be available.
        this.album = album;
        type = "new_album";

        mapToSave = new HashMap<>();
        mapToSave.put("album", album.AlbumDictionaryToMap());
        mapToSave.put("who_sent", who_sent.whoSent());
        mapToSave.put("type", this.type);
        mapToSave.put("device_type", device_type);
    }

    /**
     * @param album joined_album
     * @param post
     */
    public void setQueueForJoinedAlbum(Posts post, Album album) {
        //are currentUser = who_sent
        this.who_sent = ZenrilixApplication.currentUser.getCurrentUser();
        // Needs a current user, an album and a post, since each is turned into a nested map.
        this.album = album;
        this.post = post;

        type = "joined_album";

        mapToSave = new HashMap<>();
        mapToSave.put("album", album.AlbumDictionaryToMap());
        mapToSave.put("who_sent", who_sent.whoSent());
        mapToSave.put("post", post.toMap());
        mapToSave.put("type", this.type);
        mapToSave.put("device_type", device_type);

    }

    /**
     * @param album send album
     * @param post
     * @param map   people to invite
     */
    public void setQueueForInviteYourFriends(Map<String, Object> map, Posts post, Album album) {
        //are currentUser = who_sent
        this.people_to_invite = map;
        // The invitee map is stored both on the field and in the payload, alongside the album,
        // post and sender.
        this.who_sent = ZenrilixApplication.currentUser.getCurrentUser();
        this.album = album;
        this.post = post;
        type = "send_album";

        mapToSave = new HashMap<>();
        mapToSave.put("album", album.AlbumDictionaryToMap());
        mapToSave.put("who_sent", who_sent.whoSent());
        mapToSave.put("post", post.toMap());
        mapToSave.put("people_to_invite", people_to_invite);
        mapToSave.put("type", type);
        mapToSave.put("device_type", device_type);
    }

    /**
     * @param name        name of album
     * @param object_id   album id
     * @param user_id     set only when not empty
     * @param album_cover album cover pic
     */
    public void setQueueForShareAlbumDeepLink(String name, String object_id, String user_id, String album_cover) {

        // The payload is read from the fields, not mapToSave, and `table` selects the albums
        // collection for the link.
        table = "albums";
        this.name = name;
        type = "create_dynamic_link";
        this.object_id = object_id;
        this.pic = album_cover;
        // TextUtils.isEmpty treats null and "" alike, so either one keeps any earlier user_id.
        if (!TextUtils.isEmpty(user_id)) {
            this.user_id = user_id;
        }
    }

    /**
     * @param post         post to upload
     * @param is_new_album boolean
     */
    public void setQueueForNewPost(Posts post, boolean is_new_album) {
        // mapToSave is not built here; the caller reads savePostMap, which needs `post` to be
        // non-null.
        this.post = post;
        this.is_new_album = is_new_album;
        this.type = "new_post";
    }

    /**
     * Paired with deletePostMap, which carries the post, type and device type.
     */
    public void setQueueForDeletePost(Posts post) {
        this.post = post;
        this.type = "delete_post";
    }

    /**
     * @param album
     */
    public void setQueueForEditAlbum(Album album) {
        // Has no sender field, so the payload holds only the album, type and device type.
        type = "edit_album";
        this.album = album;

        mapToSave = new HashMap<>();
        mapToSave.put("album", album.AlbumDictionaryToMap());
        mapToSave.put("type", this.type);
        mapToSave.put("device_type", device_type);
    }

    public String cover_photo;

    /**
     * @param album
     * @param cover_pic new cover photo
     */
    public void setQueueForChangeCoverPhoto(Album album, String cover_pic) {
        // The new cover is kept in cover_photo as well, so changeCover can rebuild the same
        // payload later.
        type = "change_album_cover_photo";
        this.cover_photo = cover_pic;
        this.album = album;

        mapToSave = new HashMap<>();
        mapToSave.put("album", album.AlbumDictionaryToMap());
        mapToSave.put("type", this.type);
        mapToSave.put("new_cover_photo", this.cover_photo);
        mapToSave.put("device_type", device_type);
    }

    /**
     * @param who_sent
     * @param user     receiver of the invitation
     * @param album    album object
     */
    public void setQueueForInvite(User who_sent, User user, Album album) {
        // Both users are projected with postsUserToMap (id, name, optional picture); this payload
        // adds no device_type key.
        type = "invite_to_album";
        this.album = album;
        this.user = user;
        this.who_sent = who_sent;

        mapToSave = new HashMap<>();
        mapToSave.put("album", album.AlbumDictionaryToMap());
        mapToSave.put("user", user.postsUserToMap());
        mapToSave.put("who_sent", who_sent.postsUserToMap());
        mapToSave.put("type", type);
    }

    public String pic;
    /**
     * Collection name used by the deep link kinds: "albums" or "posts".
     */
    public String table;//for deep link

    /**
     * @param name      link name
     * @param pic       post picture
     * @param object_id post id
     * @param user_id   set only when not empty
     */
    public void setQueueForSharePostDeepLink(String name, String pic, String object_id, String user_id) {
        // Mirror of the album deep link setter, with table "posts" and the post picture as `pic`.
        table = "posts";
        this.name = name;
        this.pic = pic;
        type = "create_dynamic_link";
        this.object_id = object_id;
        if (!TextUtils.isEmpty(user_id)) {
            this.user_id = user_id;
        }
    }

    /**
     * @param user_id        user_id
     * @param album_id
     * @param post_id
     * @param bool           queue type
     * @param privacy_status privacy status
     * @param created_at     time add
     * @param is_new_album   maybe flag for delete init album
     */
    public void setAddOrRemovePost(String user_id, String album_id, String post_id, String bool, String privacy_status, long created_at, boolean is_new_album) {
        // The queue type comes from the `bool` string argument, and the post id is stored in
        // object_id. Read through toMap, only user_id, object_id, type and device_type reach the
        // payload.
        this.created_at = created_at;
        this.type = bool;
        this.user_id = user_id;
        this.album_id = album_id;
        this.privacy_status = privacy_status;
        this.object_id = post_id;
        this.is_new_album = is_new_album;
    }

    public String commentId;
    public String timezone;


    @Exclude
    public Map<String, Object> toMap() {
        // Every key is written even when its value is null, so the payload always has these four
        // keys.
        HashMap<String, Object> result = new HashMap<>();

        result.put("user_id", user_id);

        //General objects
        result.put("object_id", object_id);

        result.put("type", type);

        result.put("device_type", device_type);

        return result;
    }

    @Exclude
    public Map<String, Object> savePostMap() {
        HashMap<String, Object> result = new HashMap<>();

        // post.toMap() is called, so `post` must be set by setQueueForNewPost first.
        result.put("post", post.toMap());
        result.put("is_new_album", is_new_album);
        result.put("type", type);
        result.put("device_type", device_type);

        return result;
    }

    @Exclude
    public Map<String, Object> deletePostMap() {
        HashMap<String, Object> result = new HashMap<>();

        // Same precondition as savePostMap: `post` must be non-null.
        result.put("post", post.toMap());
        result.put("type", type);
        result.put("device_type", device_type);

        return result;
    }


    //for Album
    @Exclude
    public Map<String, Object> changeCover() {
        // Rebuilds the change-cover payload from the fields set by setQueueForChangeCoverPhoto;
        // `album` must be non-null.
        HashMap<String, Object> result = new HashMap<>();
        result.put("new_cover_photo", cover_photo);
        result.put("type", type);
        result.put("album", album.AlbumDictionaryToMap());
        result.put("device_type", device_type);
        return result;
    }

    @Exclude
    public Map<String, Object> toRespondMap() {
        HashMap<String, Object> map = new HashMap<>();
        // The sender is taken from `user`, which is set by the respond constructor, not from
        // who_sent.
        map.put("who_sent", user.postsUserToMap());

        map.put("post", this.post.toMap());
        map.put("type", this.type);
        map.put("comment_id", this.commentId);
        map.put("device_type", device_type);
        return map;
    }

    @Exclude
    public Map<String, Object> toFollowerMap() {
        HashMap<String, Object> map = new HashMap<>();
        // Carries only the two ids and the type, in the order set by the follower constructor.
        map.put("follows", follows);
        map.put("following_user", following_user);
        map.put("type", type);
        return map;
    }

    @Exclude
    public Map<String, Object> toTimeZone() {
        // Pairs with setQueueForTimezoneChanged, which sets user_id, timezone and type.
        HashMap<String, Object> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("type", type);
        map.put("timezone", timezone);
        map.put("device_type", device_type);
        return map;
    }


}
