package zenbeno.in.letoilcontrol.ui.verification;

import android.app.Activity;
import android.util.Log;

import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.RequestDemoObj;
import zenbeno.in.letoilcontrol.model.User;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Wraps Firebase phone sign-in and Realtime Database reads and writes, reporting results through
 * the interface.
 */
public class VerificationModel {

    private final VerificationModelInterface verificationModelInterface;
    FirebaseAuth firebaseAuth;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    private DatabaseReference mDatabase;
    private SharedPreferencesManager sharM;

    public VerificationModel(VerificationModelInterface verificationModelInterface, Activity activity) {
        this.verificationModelInterface = verificationModelInterface;
        firebaseAuth = FirebaseAuth.getInstance();
        // Builds the callbacks here so they exist before startPhoneNumberVerification uses them.
        // They keep the activity for a sign-in without an entered code.
        callback(activity);
    }

    public void signInWithPhoneAuthCredential(PhoneAuthCredential credential, Activity activity) {

        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d("ContentValues", "signInWithCredential:success");

                            task.getResult().getUser();
                            verificationModelInterface.signInSuccessful();
                        } else {
                            // Sign in failed, display a message and update the UI
                            verificationModelInterface.signInFailed(task.getException().getMessage());
                            Log.w("ContentValues", "signInWithCredential:failure", task.getException());
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                            }

                        }
                    }
                });


    }

    private void callback(final Activity activity) {

        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.
                Log.d("ContentValues", "onVerificationCompleted:" + credential);
                signInWithPhoneAuthCredential(credential, activity);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                Log.w("ContentValues", "onVerificationFailed", e);

                // Show a message and update the UI

                verificationModelInterface.verificationFailed(e.getMessage());
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                Log.d("ContentValues", "onCodeSent:" + verificationId);

                // The id must be combined later with the entered SMS code to build the credential,
                // so it is handed on for storage.
                verificationModelInterface.verificationCodeSent(verificationId);
            }
        };
    }

    public void startPhoneNumberVerification(String phoneNumberWithCountryCode, Activity activity) {
        // Waits up to 60 s for auto-retrieval. The callbacks are bound to the activity's
        // lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumberWithCountryCode,        // Phone number to verify
                60L,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                activity,               // Activity (for callback binding)
                mCallbacks);        // OnVerificationStateChangedCallbacks

    }

    public void fetchData(Activity activity) {
        sharM = new SharedPreferencesManager(activity);
        mDatabase = FirebaseDatabase.getInstance().getReference("users");
        // Drops the first three characters of the stored number to form the key. Example:
        // "+111234567890" becomes "1234567890". A stored value shorter than three characters makes
        // substring throw. Read once, so a profile written later does not call
        // fetchDataSuccessfully again from this finished screen.
        mDatabase.child(sharM.getPreferenceValueString("mobileNo").substring(3)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue gives null when no node exists for the key.
                User user = dataSnapshot.getValue(User.class);
                verificationModelInterface.fetchDataSuccessfully(user);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                verificationModelInterface.fetchDataFailed(databaseError.getMessage());
            }
        });

    }

    /**
     * sharM is set only by fetchData or fetchProfileData, so one of them must run first. Success
     * is reported at once, without waiting for the write.
     */
    public void sendRequest(String numberAddedWithCode, User user) {
        mDatabase = FirebaseDatabase.getInstance().getReference("demo-request");
        RequestDemoObj requestDemoObj = new RequestDemoObj();
        Map<String, Object> requestObj = requestDemoObj.toMap();
        requestObj.put("name", user.getFname() + " " + user.getLname());
        requestObj.put("time", ServerValue.TIMESTAMP);
        // setValue replaces any earlier request stored under the same trimmed number.
        mDatabase.child(sharM.getPreferenceValueString("mobileNo").substring(3)).setValue(requestObj);
        verificationModelInterface.requestDemoSuccesfull();
    }

    /**
     * Same lookup as fetchData, reported through the profile callbacks.
     */
    public void fetchProfileData(Activity activity) {
        sharM = new SharedPreferencesManager(activity);
        mDatabase = FirebaseDatabase.getInstance().getReference("users");
        mDatabase.child(sharM.getPreferenceValueString("mobileNo").substring(3)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                verificationModelInterface.fetchProfileDataSuccessfully(user);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                verificationModelInterface.fetchProfileDataFailed(databaseError.getMessage());
            }
        });
    }
}
