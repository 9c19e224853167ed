/*
 * Reads the current user's record from the Firebase "users" node and reports it through
 * CustomerProfileModelInterface. The record key is the stored mobile number with its first three
 * characters removed. The listener stays active, so each later change to that record calls back
 * again. removeListener detaches it.
 */
package zenbeno.in.letoilcontrol.ui.customer_profile.disply_profile;

import android.app.Activity;

import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.User;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class CustomerProfileModel {
    private final CustomerProfileModelInterface customerModelInterface;
    private SharedPreferencesManager sharM;
    private DatabaseReference mDatabase;
    private Query userQuery;
    private ValueEventListener userListener;

    public CustomerProfileModel(CustomerProfileModelInterface customerModelInterface) {
        this.customerModelInterface = customerModelInterface;
    }

    public void fetchData(Activity activity) {
        sharM = new SharedPreferencesManager(activity);
        mDatabase = FirebaseDatabase.getInstance().getReference("users");
        // addValueEventListener stays registered after the first result, so callbacks keep
        // arriving for later changes to this node until removeListener runs.
        userQuery = mDatabase.child(sharM.getPreferenceValueString("mobileNo").substring(3));
        userListener = userQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue returns null when the node is empty, and that null is passed on
                // unchecked to the interface.
                User user = dataSnapshot.getValue(User.class);
                customerModelInterface.fetchDataSuccessfully(user);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled listener, for example one stopped by database rules, is reported
                // only as the error message.
                customerModelInterface.fetchDataFailed(databaseError.getMessage());

            }
        });

    }

    /**
     * Does nothing if fetchData never ran, because userListener is still null.
     */
    public void removeListener() {
        if (userListener != null) {
            userQuery.removeEventListener(userListener);
        }
    }
}
