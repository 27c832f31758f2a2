/*
 * Logic contract with one call that loads the best albums.
 */
package zenrilix.app.com.zenrilix.bestAlbums;

public interface IBestAlbumsLogic {

    public void bringBestAlbums();
}
