/*
 * Connects a participants screen to ParticipantsLogic for a single album. The album is handed to
 * the logic at construction, getParticipants asks the logic for its list, and showList forwards
 * that list and its last-page flag to the view unchanged.
 */
package zenrilix.app.com.zenrilix.participants;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.UserItem;
import zenrilix.app.com.zenrilix.fireBase.ParticipantsLogic;

public class ParticipantsConnector implements IParticipantsConnector{
    IParticipantsView view;
    ParticipantsLogic logic;

    /**
     * The album is fixed per connector, so showing another album's participants needs a new
     * connector.
     */
    public ParticipantsConnector(IParticipantsView view, Album album) {
        this.view = view;
        logic = new ParticipantsLogic(this,album);
    }

    @Override
    public void showList(ArrayList<UserItem> list, boolean lastPage) {
        view.showParticipants(list, lastPage);
    }

    @Override
    public void getParticipants() {
        logic.getList();
    }



}
