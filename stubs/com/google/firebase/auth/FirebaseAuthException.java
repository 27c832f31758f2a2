/**
 * Stand-in for Firebase Auth's FirebaseAuthException: why an auth operation failed, as an error
 * code such as ERROR_EMAIL_ALREADY_IN_USE, with Firebase's English message.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    private final String errorCode;

    FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
