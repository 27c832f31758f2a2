/*
 * Connector contract: starts a follower query for a user id and passes the resulting followers on
 * toward the screen.
 */
package zenrilix.app.com.zenrilix.joinAlbum;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Followers;

public interface IJoinAlbumConnector {
    void queryUserFollowers(String userId);
    void sendFollowersToActivity(ArrayList<Followers> followers);
}
