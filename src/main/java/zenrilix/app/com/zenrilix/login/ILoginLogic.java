/*
 * Backend login operations: session check, username check, email and Facebook sign-in or sign-up,
 * username-to-email lookup and password reset.
 */
package zenrilix.app.com.zenrilix.login;

import zenrilix.app.com.zenrilix.entities.User;

public interface ILoginLogic {

     boolean checkIfuserLogged();

     void checkUserName(String username);

     void loginWithMail(String email, final String password);

     void signUpWithFacebook(String id, String email, String firstname, String lastName, String picUrl, String inviteDeepLink);

    void loginWithFacebook(String email);

     /**
      * Answers through the given callback instead of a return value, so the caller continues
      * inside onSuccess or onError.
      */
     void getMailFromUsername(String username, GotMailFromUserName gotMailFromUserName);

     void resetPassword(String email);

     void signUpWithMail(String email, String password, String username, User createNewUser);


}
