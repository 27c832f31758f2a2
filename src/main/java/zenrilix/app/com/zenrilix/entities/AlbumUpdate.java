/*
 * Feed entry describing an album event, given by type (created, invited, added photos or story),
 * with its time, album, user and optional post. It is mapped to Firebase, with @Exclude keeping
 * helper fields out. Album and user can each sit directly on the update or inside post. getAlbum
 * and setAlbumProperties resolve between those two places. setAlbumCover fills a missing cover
 * asynchronously, and toInvitedType builds the map stored for an invited entry.
 */
package zenrilix.app.com.zenrilix.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

import zenrilix.app.com.zenrilix.listeneres.GetPostCallListener;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;

@IgnoreExtraProperties
public class AlbumUpdate implements Parcelable {

  /**
   * These are the values stored in type; toInvitedType writes TYPE_INVITED.
   */
  public static final String ADDED_PHOTOS = "added_photos";
  public static final String TYPE_CREATED = "created";
  public static final String TYPE_INVITED = "invited";
  public static final String STORY = "story";

  public long updated_at;
  public boolean is_follow_album = false;
  public String type;
  public String text;

  /**
   * When read from a Parcel, new_posts (string values) and posted_by (long values) are rebuilt as
   * fresh HashMaps.
   */
  public Map<String, String> new_posts;
  public Map<String, Long> posted_by;
  public Posts post;

  public Album album;
  public User user;
  /**
   * This field is not parceled, so it is false after unparceling.
   */
  public boolean hide = false;

  /**
   * These excluded fields are not parceled and return to empty strings after unparceling.
   */
  @Exclude
  public String albumInfoText = "";
  @Exclude
  public String updateKey = "";
  @Exclude
  public String sectionName = "";

  public AlbumUpdate(long updated_at, Map<String,String> new_posts, Posts post,String type,Map<String,Long> posted_by, Album album,User user){
    this.updated_at = updated_at;
    this.new_posts = new_posts;
    this.posted_by = posted_by;
    this.post = post;
    this.type = type;
    this.album = album;
    this.user = user;
  }

  public AlbumUpdate(){

  }

  /**
   * Reads in the same order writeToParcel writes; readMap fills the freshly created maps in place.
   */
  public AlbumUpdate(Parcel in) {
    updated_at = in.readLong();
    new_posts = new HashMap<>();
    in.readMap(new_posts,String.class.getClassLoader());
    posted_by = new HashMap<>();
    in.readMap(posted_by,Long.class.getClassLoader());
    post = in.readParcelable(Posts.class.getClassLoader());
    type = in.readString();
    text = in.readString();
    is_follow_album = in.readByte() != 0;
    album = in.readParcelable(Album.class.getClassLoader());
    user = in.readParcelable(User.class.getClassLoader());
  }

  public static final Creator<AlbumUpdate> CREATOR = new Creator<AlbumUpdate>() {
    @Override
    public AlbumUpdate createFromParcel(Parcel in) {
      return new AlbumUpdate(in);
    }

    @Override
    public AlbumUpdate[] newArray(int size) {
      return new AlbumUpdate[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(updated_at);
    dest.writeMap(new_posts);
    dest.writeMap(posted_by);
    dest.writeParcelable(post, flags);
    dest.writeString(type);
    dest.writeString(text);
    dest.writeByte((byte) (is_follow_album ? 1 : 0));
    dest.writeParcelable(album, flags);
    dest.writeParcelable(user, flags);
  }

  /**
   * Prefers post.album when the post carries a valid album, then the direct album if valid,
   * otherwise returns null. A valid album in the post therefore wins even when album is also set.
   */
  @Exclude
  public Album getAlbum(){
    if(NullUtils.checkAlbumInPost(post))
      return post.album;
    else if(NullUtils.checkAlbum(album))
      return album;
    return null;
  }

  /**
   * Starts the asynchronous cover lookup first. It then copies user and album from the post only
   * where the direct field fails its check and the post's value passes. Valid direct fields are
   * never overwritten.
   */
  @Exclude
  public void setAlbumProperties(){
    setAlbumCover();
    if(post != null){
      if(!NullUtils.checkIfUserAlright(user) && NullUtils.checkIfUserAlright(post.user) )
        user = post.user;
      if(!NullUtils.checkAlbum(album) && NullUtils.checkAlbumInPost(post))
        album = post.album;
    }
  }

  /**
   * Acts only when the post's album has no cover. It fetches the album's first post and uses that
   * post's pic as cover_photo once the callback runs. The callback parameter shadows the field, so
   * AlbumUpdate.this.post is needed to reach this update's own post.
   */
  @Exclude
  public void setAlbumCover() {
    if(NullUtils.checkAlbumInPost(post)){
      if (TextUtils.isEmpty(post.album.cover_photo)) {
        FirebaseUtils.getFirstAlbumPost(post.album.object_id, new GetPostCallListener() {
          @Override
          public void done(Posts post) {
            if(NullUtils.checkPosts((post)))
              AlbumUpdate.this.post.album.cover_photo = post.pic;
          }
        });
      }
    }
  }

  /**
   * Requires non-null album and user. It records type "invited", the nested album and user maps,
   * album_id copied from album.object_id, and updated_at as ServerValue.TIMESTAMP, which the
   * Firebase server replaces with its own time on write.
   */
  @Exclude
  public Map<String, Object> toInvitedType(){
    HashMap<String, Object> result = new HashMap<>();
    result.put("type", AlbumUpdate.TYPE_INVITED);
    result.put("album", album.AlbumDictionaryToMap());
    result.put("user", user.postsUserToMap());
    result.put("album_id" , album.object_id);
    result.put("updated_at", ServerValue.TIMESTAMP);
    return result;
  }

}
