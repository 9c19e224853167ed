/* Stand-in for Firebase Realtime Database's DatabaseError. The in-memory stand-in never fails,
 * so nothing creates one today; it carries a message like the real class. */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
