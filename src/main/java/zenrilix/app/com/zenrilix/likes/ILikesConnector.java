/*
 * Contract LikesConnector implements: requests for a post's likers and further pages go out, and
 * lists of Followers come back.
 */
package zenrilix.app.com.zenrilix.likes;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Followers;

public interface ILikesConnector {

    void showList(ArrayList<Followers> likers);
    void getNextPage();
    void nextPage(ArrayList<Followers> likers);
    void getLikes(String postId);
}
