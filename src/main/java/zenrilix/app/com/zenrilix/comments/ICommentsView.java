/*
 * Displays comments: showComments takes the first batch and moreComments takes each later page,
 * each with a hasMore flag.
 */
package zenrilix.app.com.zenrilix.comments;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Comment;

public interface ICommentsView
{
    public void showComments(ArrayList<Comment> comments, boolean hasMore);
    public void moreComments(ArrayList<Comment> comments, boolean hasMore);
}
