/*
 * Connects the all-pictures screen in both directions: the logic is built with this connector as
 * its callback, so results come back through sendPics.
 */
package zenrilix.app.com.zenrilix.allPics;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.fireBase.AllZenrilixPicsLogic;

/**
 * Forwards offset requests to AllZenrilixPicsLogic and passes the returned posts on to the view.
 */
public class AllZenrilixPicsConnector implements IAllPicsConnector {

    private IAllPicsView view;

    /**
     * Stored as the interface type, so only bringMorePosts is used from here.
     */
    private IAllPicsLogic logic;


    public AllZenrilixPicsConnector(IAllPicsView view, String userId) {
        this.view = view;
        logic = new AllZenrilixPicsLogic(this, userId);
    }


    @Override
    public void sendPics(ArrayList<Posts> pics) {
        view.showPics(pics);
    }

    @Override
    public void getMorePics(long offset) {
        logic.bringMorePosts(offset);
    }
}
