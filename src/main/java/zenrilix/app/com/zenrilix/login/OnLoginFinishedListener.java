/*
 * Final outcome of a login attempt; isNewUser lets the receiver choose where to navigate.
 */
package zenrilix.app.com.zenrilix.login;

public interface OnLoginFinishedListener {
    void onError(String error);
    void onSuccess(boolean isNewUser);
}
