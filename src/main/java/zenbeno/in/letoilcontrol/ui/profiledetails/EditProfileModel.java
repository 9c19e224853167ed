/*
 * Writes profile and demo-request records to the Firebase Realtime Database, keyed by the stored
 * mobile number without its first three characters, and reports back through
 * EditProfileModelInterface. Each method points mDatabase at its own top-level node before
 * writing.
 */
package zenbeno.in.letoilcontrol.ui.profiledetails;

import android.app.Activity;

import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.RequestDemoObj;
import zenbeno.in.letoilcontrol.model.User;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Map;

public class EditProfileModel {

    private String TAG = "EditProfileModel";
    private DatabaseReference mDatabase;
    private final EditProfileModelInterface ediProfileModelInterface;
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    private SharedPreferencesManager sharM;

    public EditProfileModel(EditProfileModelInterface ediProfileModelInterface) {
        this.ediProfileModelInterface = ediProfileModelInterface;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Puts the user under users/<key>, replacing any earlier value there. registerKey is set and
     * success reported right after setValue is issued, as no completion listener waits for the
     * write. A stored value "abc1234567890" gives the key "1234567890"; fewer than three
     * characters make substring throw.
     */
    public void storeData(User user, Activity mActivity) {
        sharM = new SharedPreferencesManager(mActivity);
        mDatabase = FirebaseDatabase.getInstance().getReference("users");
        mDatabase.child(sharM.getPreferenceValueString("mobileNo").substring(3)).setValue(user);

        sharM.setPrefernceValueBoolean("registerKey", true);

        ediProfileModelInterface.success();

    }

    /**
     * Adds the full name, joined with one space, and a server-side timestamp placeholder to the
     * map from RequestDemoObj. It then overwrites demo-request/<key>, so each number keeps only
     * its latest request.
     */
    public void sendRequest(Activity editActivityContext, String fname, String lname) {
        sharM = SharedPreferencesManager.getInstance(editActivityContext);
        mDatabase = FirebaseDatabase.getInstance().getReference("demo-request");
        RequestDemoObj requestDemoObj = new RequestDemoObj();
        Map demoObj = requestDemoObj.toMap();
        demoObj.put("name", fname + " " + lname);
        demoObj.put("time", ServerValue.TIMESTAMP);
        mDatabase.child(sharM.getPreferenceValueString("mobileNo").substring(3)).setValue(demoObj);
        ediProfileModelInterface.requestDemoSuccesfull();
    }
}
