/**
 * Stand-in for Firebase Auth's GoogleAuthProvider: makes a "google.com" credential from a Google
 * ID token. The person's id and email are the token's "sub" and "email" claims when the token is
 * a JWT; any other token string is taken as the id itself.
 */
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONObject;

public class GoogleAuthProvider {

    static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        String googleUserId = idToken;
        String email = null;
        String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
        if (parts.length == 3) {
            try {
                JSONObject claims = new JSONObject(new String(
                        Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8"));
                googleUserId = claims.optString("sub", idToken);
                email = claims.optString("email", null);
            } catch (Exception e) {
                // not a JWT after all: the token stays the id
            }
        }
        return new AuthCredential(PROVIDER_ID, googleUserId, email);
    }
}
