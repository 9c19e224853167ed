/* Stand-in for Cloud Firestore's FirebaseFirestore: one in-memory store per process, collection
 * name -> document id -> document fields. */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final Map<String, Map<String, Map<String, Object>>> store = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /** Not in Firebase: the stand-in's way to read what was written, since the app never reads
     *  Firestore back. The collection's documents in write order (unmodifiable copies). */
    public static synchronized List<Map<String, Object>> documents(String collection) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Map<String, Object>> docs = store.get(collection);
        if (docs != null) {
            for (Map<String, Object> d : docs.values()) out.add(Collections.unmodifiableMap(new LinkedHashMap<>(d)));
        }
        return out;
    }

    static synchronized void put(String collection, String id, Map<String, Object> fields) {
        Map<String, Map<String, Object>> docs = store.get(collection);
        if (docs == null) store.put(collection, docs = new LinkedHashMap<>());
        docs.put(id, fields);
    }
}
