/*
 * Writes profile changes for the current user to Firebase and reports the results through
 * CustomerProfileEditModelInterface. Every path is keyed by the stored mobile number with its
 * first three characters removed. uploadProfile sends the avatar file to Storage and reports its
 * download URL. setProfileUrl then stores that URL in the database record, so the two calls run in
 * that order.
 */
package zenbeno.in.letoilcontrol.ui.customer_profile.edit_profile;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;

import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.User;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.Map;

public class CustomerProfileEditModel {
    private final CustomerProfileEditModelInterface customerProfileEditModelInterface;
    private DatabaseReference mDatabase;
    private SharedPreferencesManager sharM;
    private StorageReference storageRef;
    private UploadTask uploadTask;

    public CustomerProfileEditModel(CustomerProfileEditModelInterface customerProfileEditModelInterface) {
        this.customerProfileEditModelInterface = customerProfileEditModelInterface;
    }

    public void updateData(final User user, Activity activity) {
        sharM = new SharedPreferencesManager(activity);
        // The path is users/<key>, the same record that the display screen listens to, so a save
        // there triggers its listener again.
        mDatabase = FirebaseDatabase.getInstance().getReference("users/" + sharM.getPreferenceValueString("mobileNo").substring(3));
        Map<String, Object> userVal = user.toMap();
        // updateChildren writes only the keys present in the map and leaves the record's other
        // children as they are.
        mDatabase.updateChildren(userVal, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    customerProfileEditModelInterface.updateDataFailed(databaseError.getMessage());
                    return;
                }
                // The success callback runs before the name and city are copied into preferences;
                // those writes still happen afterwards because sharM is held here.
                customerProfileEditModelInterface.updateDataSuccesfully(user);
                sharM.setPrefernceValueString("firstName", user.getFname());
                sharM.setPrefernceValueString("lastName", user.getLname());
                sharM.setPrefernceValueString("city", user.getCity());
            }
        });
    }

    public void uploadProfile(Uri photoURI, Activity activity) {
        sharM = new SharedPreferencesManager(activity);
        storageRef = FirebaseStorage.getInstance().getReference("profilePhoto");
        // Every upload for a user goes to the same profilePic.png path, so a new photo replaces
        // the old one.
        StorageReference contentPath = storageRef.child(sharM.getPreferenceValueString("mobileNo").substring(3) + "/profilePic.png");
        uploadTask = contentPath.putFile(photoURI);

        // Register observers to listen for when the upload is done or if it fails
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                customerProfileEditModelInterface.uploadProfileFailure(exception.getMessage());
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The URL is taken from the finished upload snapshot and passed to the interface,
                // which leads on to setProfileUrl.
                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                customerProfileEditModelInterface.uploadProfileSuccessFully(downloadUrl);
            }
        });
    }

    public void setProfileUrl(Uri profileUrl, Activity activity) {
        sharM = new SharedPreferencesManager(activity);
        mDatabase = FirebaseDatabase.getInstance().getReference("users/" + sharM.getPreferenceValueString("mobileNo").substring(3));
        // Only the profilePhotoUrl child is set, so the rest of the record stays unchanged.
        mDatabase.child("profilePhotoUrl").setValue(profileUrl.toString(), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    // A failure here is reported through uploadProfileFailure, the same callback
                    // used for a failed upload.
                    customerProfileEditModelInterface.uploadProfileFailure(databaseError.getMessage());
                    return;
                }
                customerProfileEditModelInterface.setProfileUrlSuccessFully();
            }
        });
    }

}
