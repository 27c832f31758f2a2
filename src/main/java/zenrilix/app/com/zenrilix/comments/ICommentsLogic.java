/*
 * Starts loading comments; CommentsConnector passes an album id here.
 */
package zenrilix.app.com.zenrilix.comments;

public interface ICommentsLogic
{
    public void bringComments(String category);
}
