/*
 * Callbacks reporting the liked and follows flags and a like count.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface PostInteractionListener {
    void isUserLiked(boolean response);
    void setAmountOflikes(long amount);
    void isUserFollows(boolean response);
}
