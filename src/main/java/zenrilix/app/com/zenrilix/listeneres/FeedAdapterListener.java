/*
 * Callbacks for feed item clicks, paging, post actions by position, cover-photo actions and user
 * actions. It extends Serializable, so an implementation can go where a Serializable is required,
 * such as a Bundle.
 */
package zenrilix.app.com.zenrilix.listeneres;

import java.io.Serializable;

import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.User;

public interface FeedAdapterListener extends Serializable {
    public void onItemClick(FeedItem item);
    public void nextPage();
    void deletePost(int postion);
    void reportPost(int position);
    void moreDatesWithImages();
    void setCoverPhoto(int position);
    void goToProfile(User user);
    void followUser(User user);
    void deletedCoverPhoto();

}
