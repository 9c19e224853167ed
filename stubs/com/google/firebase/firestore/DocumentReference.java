/* Stand-in for Cloud Firestore's DocumentReference: set() stores the document in the in-memory
 * store at once and returns a Task that has already succeeded. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    /** Replaces the document; FieldValue.serverTimestamp() values (in nested maps too) become
     *  the Date of this write. */
    public Task<Void> set(Map<String, Object> data) {
        FirebaseFirestore.put(collection, id, resolve(data, new Date()));
        return Tasks.forResult(null);
    }

    private static Map<String, Object> resolve(Map<?, ?> data, Date now) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : data.entrySet()) {
            Object v = e.getValue();
            out.put((String) e.getKey(), v == FieldValue.serverTimestamp() ? now : v instanceof Map ? resolve((Map<?, ?>) v, now) : v);
        }
        return out;
    }
}
