/*
 * Firebase-mapped album summary holding name, id and thumbnail, with no parceling.
 */
package zenrilix.app.com.zenrilix.entities;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class BestAlbums {

  public String album_name;
  public String object_id;
  public String thumbnail;
  
  public BestAlbums(){
    //empty
  }

  public BestAlbums(String album_name , String object_id , String thumbnail){
    this.album_name = album_name;
    this.object_id = object_id;
    this.thumbnail = thumbnail;
  }

  /**
   * Puts all three fields under the keys that match the public field names, null values included.
   */
  @Exclude
  public Map<String, Object> toMap() {
    HashMap<String, Object> result = new HashMap<>();
    result.put("object_id", object_id);
    result.put("album_name", album_name);
    result.put("thumbnail", thumbnail);
    return result;
  }
}
