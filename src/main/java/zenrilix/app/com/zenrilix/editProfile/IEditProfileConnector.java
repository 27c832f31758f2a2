/*
 * Contract for the edit-profile connector: it accepts save and password requests and relays errors
 * and completion.
 */
package zenrilix.app.com.zenrilix.editProfile;

public interface IEditProfileConnector {

    void showError(String error);
    void saved();
    void saveUserUpdate(String firstName, String lastName, String email, String mobile, String birthdate, String gender, boolean slimBody, boolean sendNotifications);
    void setUserPassword(String password);
}
