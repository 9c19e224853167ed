// Stand-in for Firebase Storage's UploadTask: the copy's outcome, given to the success and failure listeners.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike Firebase, which runs the upload in the background after putFile returns, this stub does
 * the whole copy inside the constructor, so the task is already complete when listeners are added.
 */
public class UploadTask {
    private final Task<TaskSnapshot> task;

    UploadTask(String path, Uri uri) {
        Task<TaskSnapshot> result;
        try {
            // The bucket lives in the running application's files folder.
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            File dest = new File(app.getFilesDir(), "storage-bucket/" + path);
            dest.getParentFile().mkdirs();
            try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                    : app.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            result = Tasks.forResult(new TaskSnapshot(Uri.fromFile(dest)));
        } catch (Exception e) {
            result = Tasks.forException(e);
        }
        task = result;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public static class TaskSnapshot {
        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        /** file:// Uri of the stored copy. */
        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
