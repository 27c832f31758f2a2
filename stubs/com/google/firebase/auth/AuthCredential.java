/**
 * Stand-in for Firebase Auth's AuthCredential: proof of an identity at a sign-in provider, made
 * by FacebookAuthProvider or GoogleAuthProvider. The stand-in reads from it the provider's id for
 * the person (providerUid) and, when the provider tells it, their email.
 */
package com.google.firebase.auth;

public class AuthCredential {

    final String providerId;
    final String providerUid;
    final String email;

    AuthCredential(String providerId, String providerUid, String email) {
        this.providerId = providerId;
        this.providerUid = providerUid;
        this.email = email;
    }
}
