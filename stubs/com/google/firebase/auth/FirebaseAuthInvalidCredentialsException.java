/**
 * Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: the failure for a wrong
 * password, a badly formed email, a password that is too weak or an unusable credential.
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
