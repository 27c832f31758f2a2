/*
 * Logic contract with a single call that loads the next page of album posts.
 */
package zenrilix.app.com.zenrilix.albumPage;

public interface IAlbumLogic {

    public void queryNextPage();
}
