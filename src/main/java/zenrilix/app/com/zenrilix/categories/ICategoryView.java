/*
 * Receives album pages for a category screen, either as a new list or appended to the current one.
 */
package zenrilix.app.com.zenrilix.categories;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Album;

public interface ICategoryView
{
    public void showAlbums(ArrayList<Album> albums, boolean hasMore);

    public void addAlbums(ArrayList<Album> albums, boolean hasMore);
}
