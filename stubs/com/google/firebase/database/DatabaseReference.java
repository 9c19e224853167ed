/* Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree that
 * can be written (setValue, updateChildren) and listened to (see Query). */
package com.google.firebase.database;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(FirebaseDatabase.normalize(path + "/" + pathString));
    }

    /** The last path segment; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Replaces the value here; null removes it. See FirebaseDatabase.toTree for the mapping. */
    public void setValue(Object value) {
        FirebaseDatabase.write(Collections.singletonMap(path, value));
    }

    /** As setValue(value), then reports success on the main looper. */
    public void setValue(Object value, final CompletionListener listener) {
        setValue(value);
        if (listener != null) {
            FirebaseDatabase.post(() -> listener.onComplete(null, this));
        }
    }

    /** Sets each (slash-path) child in one write, then reports success on the main looper. */
    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(FirebaseDatabase.normalize(path + "/" + e.getKey()), e.getValue());
        }
        FirebaseDatabase.write(writes);
        if (listener != null) {
            FirebaseDatabase.post(() -> listener.onComplete(null, this));
        }
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(path);
    }

    @Override
    public String toString() {
        return "https://stand-in.firebaseio.com/" + path;
    }
}
