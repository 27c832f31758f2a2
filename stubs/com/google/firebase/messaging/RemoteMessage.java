/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message made from the extras of
 * the intent that delivers it. getData() is its data payload: the string extras, less the keys
 * FCM itself uses ("google.*", "gcm.*", "from", "message_type", "collapse_key").
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                    || key.equals("message_type") || key.equals("collapse_key")) {
                continue;
            }
            String value = bundle.getString(key);
            if (value != null) {
                data.put(key, value);
            }
        }
        return data;
    }
}
