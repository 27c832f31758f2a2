/*
 * Passes comment requests for an album from the view to CommentsLogic, which is created here with
 * this connector as its callback. Results come back on two paths: the first batch goes to
 * showComments and later pages go to moreComments.
 */
package zenrilix.app.com.zenrilix.comments;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Comment;
import zenrilix.app.com.zenrilix.fireBase.CommentsLogic;

public class CommentsConnector implements ICommentsConnector
{
    private ICommentsView view;
    private CommentsLogic logic;

    public CommentsConnector(ICommentsView view)
    {
        this.view = view;

        logic = new CommentsLogic(this);
    }

    @Override
    public void sendCommentsToUi(ArrayList<Comment> comments, boolean hasMore)
    {
        view.showComments(comments, hasMore);
    }

    @Override
    public void sendNextPageToUi(ArrayList<Comment> comments, boolean hasMore)
    {
        view.moreComments(comments, hasMore);
    }

    @Override
    public void bringComments(String albumId)
    {
        logic.bringComments(albumId);
    }
}
