/*
 * Callbacks: done with no arguments, or failed passing back a Comment.
 */
package zenrilix.app.com.zenrilix.listeneres;

import zenrilix.app.com.zenrilix.entities.Comment;

public interface CommentsListener {
    void done();
    void failed(Comment c);
}
