/*
 * Data-side operations the connector calls to load followers, users and MVP lists.
 */
package zenrilix.app.com.zenrilix.followersAndFollowing;

public interface IFollowersLogic {
    void getList(boolean isClearList, String chosenUser);
    void getNextPage();
    void getUsers();
    void getMvpUsers();
}
