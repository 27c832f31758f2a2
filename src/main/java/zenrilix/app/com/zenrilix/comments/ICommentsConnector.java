/*
 * Joins the comments view and the logic: the view requests an album's comments, and the logic
 * returns the first page and later pages.
 */
package zenrilix.app.com.zenrilix.comments;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Comment;

public interface ICommentsConnector
{
    public void sendCommentsToUi(ArrayList<Comment> comments, boolean hasMore);
    public void sendNextPageToUi(ArrayList<Comment> comments, boolean hasMore);

    public void bringComments(String albumId);
}
