/*
 * Operations the edit-profile logic exposes: saving profile fields and setting a password.
 */
package zenrilix.app.com.zenrilix.editProfile;

public interface IEditProfileLogic {
    void saveUserUpdate(String firstName, String lastName, String email, String mobile, String birthdate, String gender, boolean slimBody, boolean sendNotifications);
    void setUserPassword(String password);
}
