/*
 * Connects a profile screen to NewProfileLogic for one profile type and user id, both fixed at
 * construction. Page requests go straight to the logic. Each page sent back is passed to the view
 * together with the stored profileType, so the view does not have to track which profile it is
 * showing.
 */
package zenrilix.app.com.zenrilix.profile;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.fireBase.NewProfileLogic;

public class NewProfileConnector implements INewProfileConnector {
    private INewProfileView view;
    private NewProfileLogic profileLogic;
    /**
     * Kept only so it can be attached to every page sent to the view.
     */
    private int profileType;
    public NewProfileConnector(INewProfileView view,int profileType, String userId) {
        this.view = view;
        this.profileType = profileType;
        profileLogic = new NewProfileLogic(this,profileType,userId);
    }


    @Override
    public void sendPictures(ArrayList<FeedItem> list, boolean lastPage) {
        view.showPictures(list, lastPage,profileType);
    }


    @Override
    public void getNextPage(boolean firstPage) {
        profileLogic.getNextPage(firstPage);
    }
}
