/*
 * View contract that receives each list of posts to display.
 */
package zenrilix.app.com.zenrilix.allPics;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Posts;

public interface IAllPicsView {

    public void showPics(ArrayList<Posts> pics);
}
