/*
 * Link between the participants screen and its logic: getParticipants starts loading, and showList
 * returns a list with a last-page flag.
 */
package zenrilix.app.com.zenrilix.participants;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.UserItem;

public interface IParticipantsConnector {
    void showList(ArrayList<UserItem> list, boolean lastPage);


    void getParticipants();
}
