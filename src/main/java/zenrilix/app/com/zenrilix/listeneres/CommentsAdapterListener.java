/*
 * Callbacks for paging and for editing a Comment at a position.
 */
package zenrilix.app.com.zenrilix.listeneres;

import zenrilix.app.com.zenrilix.entities.Comment;

public interface CommentsAdapterListener {
    void nextPage();
    void editComment(Comment comment,int pos);
}
