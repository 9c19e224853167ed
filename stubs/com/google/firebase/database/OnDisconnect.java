/* Stand-in for Firebase Realtime Database's OnDisconnect: the write is only kept, since the
 * in-memory database never loses its connection. */
package com.google.firebase.database;

public class OnDisconnect {
    private final String path;

    OnDisconnect(String path) {
        this.path = path;
    }

    public void setValue(Object value) {
        FirebaseDatabase.keepOnDisconnect(path, value);
    }
}
