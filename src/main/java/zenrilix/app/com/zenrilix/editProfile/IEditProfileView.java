/*
 * Callbacks the edit-profile screen receives: an error message or save completion.
 */
package zenrilix.app.com.zenrilix.editProfile;

public interface IEditProfileView {

    void showError(String error);
    void saved();
}
