/*
 * Relays between a view and a LikesLogic it creates with itself as the connector. getLikes and
 * getNextPage pass requests down to the logic, and showList and nextPage pass the returned
 * Followers lists up to the view unchanged.
 */
package zenrilix.app.com.zenrilix.likes;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.fireBase.LikesLogic;

public class LikesConnector implements ILikesConnector {

    ILikesView view;
    ILikesLogic logic;

    public LikesConnector(ILikesView view){
        this.view = view;
        logic = new LikesLogic(this);
    }

    @Override
    public void showList(ArrayList<Followers> likers) {
        view.showLikes(likers);
    }

    @Override
    public void nextPage(ArrayList<Followers> likers) {
        view.nextPage(likers);
    }

    @Override
    public void getLikes(String postId) {
        logic.getList(postId);
    }

    @Override
    public void getNextPage() {
        logic.getNextPage();
    }
}
