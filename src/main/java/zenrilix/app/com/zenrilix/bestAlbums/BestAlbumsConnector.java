/*
 * Sends best-album requests to BestAlbumsLogic, which is built with this connector as its
 * callback. The albums it reports are forwarded to the view unchanged through showBestAlbums.
 */
package zenrilix.app.com.zenrilix.bestAlbums;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.BestAlbums;
import zenrilix.app.com.zenrilix.fireBase.BestAlbumsLogic;

public class BestAlbumsConnector implements IBestAlbumsConnector {


    private IBestAlbumsView view;
    private BestAlbumsLogic logic;

    public BestAlbumsConnector(IBestAlbumsView view) {
        this.view = view;
        logic = new BestAlbumsLogic(this);
    }

    @Override
    public void showBestAlbums(ArrayList<BestAlbums> albums) {
        view.showBestAlbums(albums);
    }

    @Override
    public void bringBestAlbums() {
        logic.bringBestAlbums();
    }
}
