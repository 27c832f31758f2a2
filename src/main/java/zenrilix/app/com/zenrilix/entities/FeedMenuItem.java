/*
 * Holds one menu entry: a title plus either an icon resource id and chosen flag, or a user. The
 * user constructor leaves `menuIcon` at 0 and `isChosen` false; icon, title and chosen state can
 * be changed later through setters.
 */
package zenrilix.app.com.zenrilix.entities;

public class FeedMenuItem {

    private String menuTitle;
    private int menuIcon = 0;
    private boolean isChosen;

    public FeedMenuItem(String title, int icon, boolean isChosen) {
        menuIcon = icon;
        menuTitle = title;
        this.isChosen = isChosen;

    }
    private User user;

    public FeedMenuItem(String title, User user) {
        menuTitle = title;
        this.user = user;

    }

    public int getMenuIcon() {
        return menuIcon;
    }



    public void setMenuIcon(int menuIcon) {
        this.menuIcon = menuIcon;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public boolean isChosen() {
        return isChosen;
    }

    public void setChosen(boolean chosen) {
        isChosen = chosen;
    }

}
