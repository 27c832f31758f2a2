/*
 * Connector contract: getMorePics requests posts from an offset, and sendPics returns them.
 */
package zenrilix.app.com.zenrilix.allPics;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Posts;

public interface IAllPicsConnector {


    public void sendPics(ArrayList<Posts> pics);

    public void getMorePics(long offset);
}
