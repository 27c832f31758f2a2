/**
 * Stand-in for Firebase Auth's UserInfo: one sign-in provider linked to a user ("firebase",
 * "password", "facebook.com", "google.com").
 */
package com.google.firebase.auth;

public interface UserInfo {

    String getProviderId();
}
