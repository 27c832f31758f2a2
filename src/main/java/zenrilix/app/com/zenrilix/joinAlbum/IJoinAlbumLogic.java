/*
 * Data-side operation that queries the followers of a given user id.
 */
package zenrilix.app.com.zenrilix.joinAlbum;

public interface IJoinAlbumLogic {
    void queryFollowers(String userId);
}
