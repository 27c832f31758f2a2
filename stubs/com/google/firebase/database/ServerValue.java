/**
 * Stand-in for Firebase Realtime Database's ServerValue: TIMESTAMP is the placeholder that the
 * stand-in database replaces with the current time (milliseconds since 1970) when it is written.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
