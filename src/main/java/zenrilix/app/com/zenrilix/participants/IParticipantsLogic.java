/*
 * Paged participant loading: getList for the list, and getNextPage for the following pages.
 */
package zenrilix.app.com.zenrilix.participants;

public interface IParticipantsLogic {
    void getList();

    void getNextPage();
}
