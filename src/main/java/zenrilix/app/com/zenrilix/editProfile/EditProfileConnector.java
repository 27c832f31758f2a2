/*
 * Connects an edit-profile view to EditProfileLogic. Save and password requests go down to the
 * logic. The logic reports errors and completion back through showError and saved, and this class
 * hands both straight to the view. The view is fixed at construction and the logic is created once
 * per connector.
 */
package zenrilix.app.com.zenrilix.editProfile;

import zenrilix.app.com.zenrilix.fireBase.EditProfileLogic;

public class EditProfileConnector implements IEditProfileConnector {

    private IEditProfileView view;
    private EditProfileLogic logic;

    public EditProfileConnector(IEditProfileView view){
        this.view = view;
        // Passing this lets the logic call back into showError and saved.
        logic = new EditProfileLogic(this);
    }

    @Override
    public void showError(String errorMsg) {
        view.showError(errorMsg);
    }

    @Override
    public void saved() {
        view.saved();
    }

    @Override
    public void saveUserUpdate(String firstName, String lastName, String email, String mobile, String age, String gender, boolean slimBody, boolean sendNotifications) {
        logic.saveUserUpdate(firstName , lastName , email , mobile , age , gender , slimBody  ,sendNotifications );
    }

    @Override
    public void setUserPassword(String password) {
        logic.setUserPassword(password);
    }
}
