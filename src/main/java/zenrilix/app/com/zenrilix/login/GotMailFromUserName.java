/*
 * Asynchronous result of looking up the email address stored for a username, or an error text.
 */
package zenrilix.app.com.zenrilix.login;

public interface GotMailFromUserName {
    void onSuccess(String emailFromUsername);

    void onError(String error);
}
