/*
 * View contract that receives the list of best albums to display.
 */
package zenrilix.app.com.zenrilix.bestAlbums;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.BestAlbums;

public interface IBestAlbumsView {

    public void showBestAlbums(ArrayList<BestAlbums> albums);
}
