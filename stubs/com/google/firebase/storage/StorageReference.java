// Stand-in for Firebase Storage's StorageReference: a path in the local bucket folder.
package com.google.firebase.storage;

import android.net.Uri;

public class StorageReference {
    final String path;

    StorageReference(String path) {
        this.path = path.replaceAll("^/+|/+$", "");
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path + "/" + pathString);
    }

    /** Copies the file's bytes into <files>/storage-bucket/<path> at once; listeners hear of it on the main looper. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(path, uri);
    }
}
