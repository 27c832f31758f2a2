/*
 * Connects a category view to CategoryLogic, which is built here with this connector as its
 * callback. Requests for albums or the next page go to the logic, and the album pages it returns
 * come back through showAlbums to the view.
 */
package zenrilix.app.com.zenrilix.categories;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.fireBase.CategoryLogic;

public class CategoryConnector implements ICategoryConnector
{
    private ICategoryView view;
    private CategoryLogic logic;

    public CategoryConnector(ICategoryView view, String category)
    {
        this.view = view;

        this.logic = new CategoryLogic(this, category);
    }

    @Override
    public void showAlbums(ArrayList<Album> albums, boolean isFirst, boolean hasMore)
    {
        // The first page replaces the view's list. Every later page is appended to it.
        if (isFirst)
        {
            view.showAlbums(albums, hasMore);
        }
        else
        {
            view.addAlbums(albums, hasMore);
        }
    }

    @Override
    public void bringNextPage()
    {
        logic.bringNextPage();
    }

    @Override
    public void bringAlbums()
    {
        logic.bringAlbumsForCategory();
    }
}
