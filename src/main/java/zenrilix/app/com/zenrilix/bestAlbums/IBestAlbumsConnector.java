/*
 * Connector contract: bringBestAlbums requests albums, and showBestAlbums delivers them onward.
 */
package zenrilix.app.com.zenrilix.bestAlbums;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.BestAlbums;

public interface IBestAlbumsConnector {

    public void showBestAlbums(ArrayList<BestAlbums> albums);
    public void bringBestAlbums();
}
