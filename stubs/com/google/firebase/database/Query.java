/* Stand-in for Firebase Realtime Database's Query: value listeners on one path of the in-memory
 * tree. Children are always kept in key order, so orderByKey() needs no extra work. */
package com.google.firebase.database;

public class Query {
    final String path;

    Query(String path) {
        this.path = path;
    }

    /** Fires once with the current value, then after every write at, under or above the path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(path, listener);
    }

    public Query orderByKey() {
        return new Query(path);
    }

    public void keepSynced(boolean keepSynced) {
    }
}
