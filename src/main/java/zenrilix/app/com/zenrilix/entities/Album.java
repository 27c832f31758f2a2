/*
 * Album model shared by Firebase Realtime Database mapping and Android parceling. Public fields
 * map to database keys, @Exclude keeps fields and helper methods out of that mapping, and
 * @IgnoreExtraProperties lets unknown stored keys be skipped. Several methods fill fields
 * asynchronously through FirebaseUtils callbacks, so cover_photo or privacy_status can change
 * after the call has returned. updateAlbum merges a freshly fetched copy into this instance and
 * reports whether anything changed.
 */
package zenrilix.app.com.zenrilix.entities;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.listeneres.GetAlbumListener;
import zenrilix.app.com.zenrilix.listeneres.GetStringListener;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;

@IgnoreExtraProperties
public class Album implements Parcelable {

  /**
   * This field is excluded from the database and is not written to the Parcel, so it is null after
   * unparceling.
   */
  @Exclude
  public Drawable drawable = null;
  /**
   * updateAlbum sets this once its fetch returns, whether or not a valid album came back.
   */
  @Exclude
  public boolean isUpdated = false;

  public User created_user;
  public String album_name;
  public String created_user_id;
  public String object_id;
  public String cover_photo;
  public String caption;
  public String privacy_status;
  @Exclude
  public String cover_photo_uri;

  /**
   * Excluded from the database and not parceled, so it falls back to its default after
   * unparceling.
   */
  @Exclude
  public String albumInfo = "";
  /**
   * This value is parceled but not put into AlbumDictionaryToMap.
   */
  public int people_joined;

  /**
   * Firebase needs a public no-argument constructor to build instances from snapshot data.
   */
  public Album(){
    //empty
  }

  public Album(String album_name , String object_id){
    this.album_name = album_name;
    this.object_id = object_id;
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them, and reordering one side without
   * the other mixes values up. isUpdated travels as a byte, where 1 means true.
   */
  public Album(Parcel in) {
    created_user = in.readParcelable(User.class.getClassLoader());
    album_name = in.readString();
    created_user_id = in.readString();
    object_id = in.readString();
    people_joined = in.readInt();
    cover_photo = in.readString();
    caption = in.readString();
    privacy_status = in.readString();
    isUpdated = in.readByte() != 0;
    cover_photo_uri = in.readString();
  }

  public static final Creator<Album> CREATOR = new Creator<Album>() {
    @Override
    public Album createFromParcel(Parcel in) {
      return new Album(in);
    }

    @Override
    public Album[] newArray(int size) {
      return new Album[size];
    }
  };

  public Album(String album_name, String created_user_id, String object_id , int people_joined,String cover_photo , String caption , String privacy_status) {
    this.album_name = album_name;
    this.created_user_id = created_user_id;
    this.object_id = object_id;
    this.people_joined = people_joined;
    this.cover_photo = cover_photo;
    this.caption = caption;
    this.privacy_status = privacy_status;
  }

  /**
   * First copies the creator's id from created_user when that user passes
   * NullUtils.checkIfUserAlright, which overwrites created_user_id. It returns false only when
   * privacy_status is exactly "PRIVATE", created_user_id is non-empty, and that id differs from
   * the current user's uid. For example, a PRIVATE album by "u1" is refused for "u2" but allowed
   * for "u1", and a PRIVATE album with no creator id is allowed.
   */
  @Exclude
  public Boolean isAllowedToShare(){
    if(NullUtils.checkIfUserAlright(created_user))
      created_user_id = created_user.object_id;
    if(!TextUtils.isEmpty(privacy_status) && privacy_status.equals("PRIVATE")){
      if(!TextUtils.isEmpty(created_user_id)){
        if(!ZenrilixApplication.currentUser.getUid().equals(created_user_id)){
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Despite its name this returns nothing. It starts an asynchronous lookup of the album's last
   * picture and stores that URL into cover_photo when the listener fires. When object_id is empty
   * it does nothing.
   */
  @Exclude
  public void getCoverPhoto() {
    if(!TextUtils.isEmpty(object_id)){
      FirebaseUtils.getLastPicFromAlbum(object_id, new GetStringListener() {
        @Override
        public void done(String url) {
          cover_photo = url;
        }
      });
    }

  }

  /**
   * Fetches privacy_status only while it is still empty; the value is stored later, when the
   * callback runs.
   */
  @Exclude
  public void getPrivacyStatus() {
    if(TextUtils.isEmpty(privacy_status)){
      FirebaseUtils.getPrivacyStatusFromAlbum(object_id, new GetStringListener() {
        @Override
        public void done(String url) {
          privacy_status = url;
        }
      });
    }

  }

  /**
   * Matches "PRIVATE" exactly and case-sensitively; a null or empty status counts as not private.
   */
  @Exclude
  public boolean isAlbumPrivate() {
    return !TextUtils.isEmpty(privacy_status) && privacy_status.equals("PRIVATE");
  }

  /**
   * Fetches the stored album and merges its non-empty privacy_status, created_user_id and
   * cover_photo into this instance. A field counts as updated when the local one was empty or
   * different. For example, local "PUBLIC" against fetched "PRIVATE" is replaced and the callback
   * gets true. A valid created_user is copied but does not count as a change. The callback gets
   * false when the fetched album fails NullUtils.checkAlbum, and it may be null.
   */
  @Exclude
  public void updateAlbum(final BooleanListener callback){
    FirebaseUtils.getAlbumInfo(object_id ,new GetAlbumListener(){
      @Override
      public void done(Album album, User user) {
        // Set before the album is validated, so isUpdated becomes true after any completed fetch.
        isUpdated = true;
        if(NullUtils.checkAlbum(album)){

          boolean updated = false;

          if(!TextUtils.isEmpty(album.privacy_status))
            if(TextUtils.isEmpty(privacy_status) || !album.privacy_status.equals(privacy_status)) {
              privacy_status = album.privacy_status;
              updated = true;
            }

          if(!TextUtils.isEmpty(album.created_user_id))
            if(TextUtils.isEmpty(created_user_id) || !album.created_user_id.equals(created_user_id)){
              created_user_id = album.created_user_id;
              updated = true;
            }

          if(NullUtils.checkIfUserAlright(album.created_user))
            created_user = album.created_user;

          if(!TextUtils.isEmpty(album.cover_photo)
                  && (TextUtils.isEmpty(cover_photo) || !album.cover_photo.equals(cover_photo))) {
            cover_photo = album.cover_photo;
            updated = true;
          }

          if(callback != null)
            callback.done(updated);

        } else {
          if(callback != null)
            callback.done(false);
        }

      }
    });
  }

  /**
   * Builds the map written to the database. album_name and object_id are always put, even when
   * null. privacy_status, created_user and created_user_id are put only when present. cover_photo
   * and caption fall back to an empty string, so those two keys always exist. people_joined is not
   * included.
   */
  @Exclude
  public Map<String, Object> AlbumDictionaryToMap() {
    HashMap<String, Object> result = new HashMap<>();

    result.put("album_name", album_name);
    result.put("object_id", object_id);

    if(!TextUtils.isEmpty(privacy_status))
      result.put("privacy_status", privacy_status);

    if(NullUtils.checkIfUserAlright(created_user))
      result.put("created_user", created_user.postsUserToMap());

    if(!TextUtils.isEmpty(created_user_id))
      result.put("created_user_id", created_user_id);

    if(!TextUtils.isEmpty(cover_photo))
      result.put("cover_photo", cover_photo);
    else
      result.put("cover_photo","");

    if(!TextUtils.isEmpty(caption))
      result.put("caption", caption);
    else
      result.put("caption","");

    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The write order must mirror Album(Parcel). drawable and albumInfo are not written.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(created_user, flags);
    dest.writeString(album_name);
    dest.writeString(created_user_id);
    dest.writeString(object_id);
    dest.writeInt(people_joined);
    dest.writeString(cover_photo);
    dest.writeString(caption);
    dest.writeString(privacy_status);
    dest.writeByte((byte) (isUpdated ? 1 : 0));
    dest.writeString(cover_photo_uri);
  }
}
