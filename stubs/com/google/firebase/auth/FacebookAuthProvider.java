/**
 * Stand-in for Firebase Auth's FacebookAuthProvider: makes a "facebook.com" credential from a
 * Facebook access token. Firebase asks Facebook whose token it is; the stand-in asks the Facebook
 * SDK's current access token, and takes the token itself as the person's id when that is another
 * token.
 */
package com.google.firebase.auth;

import com.facebook.AccessToken;

public class FacebookAuthProvider {

    static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        String facebookUserId = accessToken;
        try {
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (current != null && current.getToken().equals(accessToken) && current.getUserId() != null) {
                facebookUserId = current.getUserId();
            }
        } catch (RuntimeException e) {
            // the Facebook SDK is not initialized: the token stays the id
        }
        return new AuthCredential(PROVIDER_ID, facebookUserId, null);
    }
}
