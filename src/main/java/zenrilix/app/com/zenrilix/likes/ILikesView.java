/*
 * Receives Followers lists: the first through showLikes, later pages through nextPage.
 */
package zenrilix.app.com.zenrilix.likes;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Followers;

public interface ILikesView {

    void showLikes(ArrayList<Followers> likers);
    void nextPage(ArrayList<Followers> likers);
}
