/*
 * Starts loading the first album page of a category, or the next page.
 */
package zenrilix.app.com.zenrilix.categories;

public interface ICategoryLogic
{
    public void bringAlbumsForCategory();

    public void bringNextPage();
}
