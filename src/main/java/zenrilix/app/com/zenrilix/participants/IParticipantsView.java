/*
 * Screen contract for showing participants; ParticipantsConnector passes the lastPage flag through
 * unchanged.
 */
package zenrilix.app.com.zenrilix.participants;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.UserItem;

public interface IParticipantsView {
    void showParticipants(ArrayList<UserItem> list, boolean lastPage);
}
