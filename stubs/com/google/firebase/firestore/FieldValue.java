/* Stand-in for Cloud Firestore's FieldValue: serverTimestamp() is a placeholder that
 * DocumentReference.set replaces with the time of the write (a java.util.Date). */
package com.google.firebase.firestore;

public final class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
