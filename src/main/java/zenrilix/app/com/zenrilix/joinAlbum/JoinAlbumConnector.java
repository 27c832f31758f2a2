/*
 * Forwards a follower query from the join-album screen to a JoinAlbumLogic, which is built with
 * this connector so it holds a reference back to it.
 */
package zenrilix.app.com.zenrilix.joinAlbum;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.fireBase.JoinAlbumLogic;

public class JoinAlbumConnector implements IJoinAlbumConnector {
    private IJoinAlbumView view;
    private JoinAlbumLogic logic;

    public JoinAlbumConnector(IJoinAlbumView view){
        this.view = view;
        logic = new JoinAlbumLogic(this);
    }

    @Override
    public void sendFollowersToActivity(ArrayList<Followers> followers) {

    }

    @Override
    public void queryUserFollowers(String userId) {
        logic.queryFollowers(userId);
    }
}
