/*
 * Back-end contract LikesConnector calls: load a post's list by id, then further pages.
 */
package zenrilix.app.com.zenrilix.likes;

public interface ILikesLogic {

    void getList(String postId);
    void getNextPage();


}
