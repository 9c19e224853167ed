package zenbeno.in.letoilcontrol.ui.login;

import android.app.Activity;
import android.util.Log;

import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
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
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.TimeUnit;

/**
 * Wraps Firebase phone authentication and the lookup of the user's record, and reports every
 * outcome through LoginModelInterface.
 */
public class LoginModel {

    FirebaseAuth firebaseAuth;
    private String TAG = "Login";
    private final LoginModelInterface loginModelInterface;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    private DatabaseReference mDatabase;
    private SharedPreferencesManager sharM;


    public LoginModel(LoginModelInterface loginModelInterface, Activity activity) {
        this.loginModelInterface = loginModelInterface;
        firebaseAuth = FirebaseAuth.getInstance();
        // The callbacks are built once here, so they exist before startPhoneNumberVerification
        // passes them on. They keep the activity given to the constructor for a later sign-in.
        callback(activity);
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
                Log.d(TAG, "onVerificationCompleted:" + credential);

                // Signs in straight away, so onCodeSent may not be reached and the flow continues
                // through signInSuccessful instead.
                signInWithPhoneAuthCredential(credential, activity);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                Log.w(TAG, "onVerificationFailed", e);

                // Show a message and update the UI
                loginModelInterface.verificationFailed(e.getMessage());
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                Log.d(TAG, "onCodeSent:" + verificationId);

                loginModelInterface.verificationCodeSent(verificationId);
            }
        };

    }


    /**
     * Expects the full number with its prefix; the presenter ensures 13 characters. The activity
     * passed here binds the callbacks to its lifecycle.
     */
    public void startPhoneNumberVerification(String mobileNo, Activity activity) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                mobileNo,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                activity,               // Activity (for callback binding)
                mCallbacks);        // OnVerificationStateChangedCallbacks


    }


    public void signInWithPhoneAuthCredential(PhoneAuthCredential credential, Activity activity) {
        // Registering with the activity removes the listener when that activity stops.
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");

                            task.getResult().getUser();
                            loginModelInterface.signInSuccessful();

                        } else {
                            // Sign in failed, display a message and update the UI
                            loginModelInterface.signInFailed(task.getException().getMessage());
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid

                            }
                        }
                    }
                });

    }

    /**
     * Looks up users/<key>, where the key is the stored "mobileNo" minus its first three
     * characters. For example, a 13-character "+91" number gives its 10 digits. "mobileNo" must be
     * stored before this runs.
     */
    public void fetchData(Activity activity) {
        sharM = new SharedPreferencesManager(activity);
        mDatabase = FirebaseDatabase.getInstance().getReference("users");
        // addValueEventListener stays attached, so onDataChange runs now and again on every later
        // change under this key.
        mDatabase.child(sharM.getPreferenceValueString("mobileNo").substring(3)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue returns null when nothing is stored at the key, and callers treat that
                // as a new user.
                User user = dataSnapshot.getValue(User.class);
                loginModelInterface.fetchDataSuccessfully(user);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                loginModelInterface.fetchDataFailed(databaseError.getMessage());
            }
        });

    }
}
