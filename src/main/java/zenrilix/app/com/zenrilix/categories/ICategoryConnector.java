/*
 * This contract lets a category view ask for album pages and lets the logic return them.
 */
package zenrilix.app.com.zenrilix.categories;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Album;

public interface ICategoryConnector
{
    public void showAlbums(ArrayList<Album> albums, boolean isFirst, boolean hasMore);

    public void bringNextPage();

    public void bringAlbums();
}
