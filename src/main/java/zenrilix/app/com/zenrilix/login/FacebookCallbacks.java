/*
 * Callback for a Facebook request that delivers either the user JSON object or an error message.
 */
package zenrilix.app.com.zenrilix.login;

import org.json.JSONObject;

public interface FacebookCallbacks {
    void getUserObject(JSONObject  me);
    void errorOnFacebookCallback(String errorMessage);
}
