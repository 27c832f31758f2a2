/**
 * Stand-in for Firebase Realtime Database's DatabaseError: why an operation did not complete. The
 * stand-in reports one when a transaction's handler throws or its retries run out.
 */
package com.google.firebase.database;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DatabaseError {

    static final int MAX_RETRIES = -8;
    static final int USER_CODE_EXCEPTION = -11;

    private final int code;
    private final String message;
    private final String details;

    private DatabaseError(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    static DatabaseError maxRetries() {
        return new DatabaseError(MAX_RETRIES, "The transaction had too many retries", "");
    }

    static DatabaseError fromException(Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        return new DatabaseError(USER_CODE_EXCEPTION,
                "User code called from the Firebase Database runloop threw an exception:\n" + e.getMessage(),
                trace.toString());
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message + " (" + code + ")" + (details.isEmpty() ? "" : "\n" + details);
    }
}
