/*
 * Shows the SMS code entry screen that is reached from login, from a demo request or from a QR
 * scan, and routes the result. The "from" extra sets the title, is copied into preferences, and
 * chooses what verify does. Verify either checks the code through VerificationPresenter or, for a
 * demo request with a loaded profile, files the request first. The presenter reports back through
 * VerificationView. success fetches the user record, and fetchDataSuccesfully then opens profile
 * editing when no record exists, or logs a Firestore login activity and opens the home screen.
 */
package zenbeno.in.letoilcontrol.ui.verification;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zenbeno.in.letoilcontrol.BaseActivity;
import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.common.utils.dialogue.CustomDialogBuilder;
import zenbeno.in.letoilcontrol.model.User;
import zenbeno.in.letoilcontrol.ui.demohome.DemoHomeActivity;
import zenbeno.in.letoilcontrol.ui.profiledetails.EditProfileActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import in.letoile.myletoile.R;

import java.util.HashMap;
import java.util.Map;

public class VerificationActivity extends BaseActivity implements VerificationView {

    //Activity's Extras
    private String from;
    private String TAG = "VerificationActivity";

    //Activity's view components
    private Toolbar toolbar;
    private View parentLayout;

    //checkOtpUi view components
    private Button buttonVerify;
    private EditText editTextOtp;
    private RelativeLayout relativeLayoutResendOtp;

    private FrameLayout frameProgrssbar;
    private SharedPreferencesManager sharM;

    private CustomDialogBuilder customDialogBuilder;
    private Dialog customDialog;

    private VerificationPresenter verificationPresenter;
    private FirebaseAuth firebaseAuth;
    private User profileUser;

    /**
     * verificationId is passed to getOtp together with the typed code. mobileNo is the number used
     * for a resend.
     */
    private String verificationId, mobileNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        parentLayout = findViewById(android.R.id.content);
        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle throws here, and a missing "from" key makes the equals checks in
        // init throw. Any value other than the three handled ones leaves the title unset, and
        // verify then does nothing but show the progress overlay.
        from = bundle.getString("from");
        init();
        setListener();
        // These reads come after init because init creates sharM.
        verificationId = sharM.getPreferenceValueString("verificationId");
        mobileNo = sharM.getPreferenceValueString("mobileNo");
        // Loads profileUser, which the demo-request branch needs before it can send a request.
        verificationPresenter.fetchProfileData();

    }

    private void init() {
        sharM = SharedPreferencesManager.getInstance(this);
        verificationPresenter = new VerificationPresenter(this);

        //init activity
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Each branch copies from into the "from" preference as well as setting the title.
        if (from.equals("fromLogin")) {
            getSupportActionBar().setTitle(getResources().getString(R.string.Login));
            sharM.setPrefernceValueString("from", "fromLogin");
        } else if (from.equals("fromRequestDemo")) {
            getSupportActionBar().setTitle(getResources().getString(R.string.Request_a_demo));
            sharM.setPrefernceValueString("from", "fromRequestDemo");
        }else if (from.equals("fromQrScan")) {
            getSupportActionBar().setTitle(getResources().getString(R.string.Request_an_access));
            sharM.setPrefernceValueString("from", "fromQrScan");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        buttonVerify = findViewById(R.id.buttonVerify);
        editTextOtp = findViewById(R.id.editTextOtp);
        relativeLayoutResendOtp = findViewById(R.id.relativeLayoutResendOtp);

        firebaseAuth = FirebaseAuth.getInstance();

        frameProgrssbar = findViewById(R.id.frameProgrssbar);

        // Built once here and shown later by requestDemosuccesfully.
        customDialogBuilder = new CustomDialogBuilder(this, getResources().getString(R.string.requstDemoTitle), getResources().getString(R.string.requestInfo));
        customDialog = customDialogBuilder.createDialog();

    }

    private void setListener() {

        buttonVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BleApp.mFirebaseAnalytics.logEvent("button_click_verify", null);
                // The overlay stays up until failed, verificationFailed or fetchDataSuccesfully
                // hides it. The demo-request branch with a profile leaves it up while the dialog
                // shows.
                frameProgrssbar.setVisibility(View.VISIBLE);
                // For a demo request with a loaded profile, a click files the request and the code
                // is checked on the dialog's OK, as for the Done key. Without one, it is checked at
                // once.
                if (from.equals("fromLogin")) {

                    verificationPresenter.getOtp(editTextOtp.getText().toString(), verificationId);
                } else if (from.equals("fromRequestDemo")) {
                    if (profileUser != null) {
                        verificationPresenter.sendDemoRequest(mobileNo, profileUser);
                    } else {
                        verificationPresenter.getOtp(editTextOtp.getText().toString(), verificationId);
                    }
                }else if (from.equals("fromQrScan")) {
                    verificationPresenter.getOtp(editTextOtp.getText().toString(), verificationId);
                }

            }
        });

        relativeLayoutResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BleApp.mFirebaseAnalytics.logEvent("button_click_resend_otp", null);
                // Requests a new code for the stored number. verificationSuccess then replaces
                // verificationId, so verify uses the id of the newest code.
                verificationPresenter.getMobileNo(mobileNo);
            }
        });

        // The keyboard's Done action runs the same branches as the verify button.
        editTextOtp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    BleApp.mFirebaseAnalytics.logEvent("button_click_verify", null);
                    frameProgrssbar.setVisibility(View.VISIBLE);
                    if (from.equals("fromLogin")) {

                        verificationPresenter.getOtp(editTextOtp.getText().toString(), verificationId);
                    } else if (from.equals("fromRequestDemo")) {
                        if (profileUser != null) {
                            verificationPresenter.sendDemoRequest(mobileNo, profileUser);
                        } else {

                            verificationPresenter.getOtp(editTextOtp.getText().toString(), verificationId);
                        }
                    }else if (from.equals("fromQrScan")) {
                        verificationPresenter.getOtp(editTextOtp.getText().toString(), verificationId);
                    }


                }

                // Returning false leaves the action unconsumed, so the keyboard's default Done
                // handling still runs.
                return false;
            }
        });

    }

    @Override
    public void success() {
        // The fetched user record comes back through fetchDataSuccesfully, which decides the next
        // screen.
        verificationPresenter.fetchData();
    }

    @Override
    public void failed(String error) {
        frameProgrssbar.setVisibility(View.INVISIBLE);
        Snackbar.make(parentLayout, error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void verificationSuccess(String verificationId) {
        Toast.makeText(this, "OTP sent successfully", Toast.LENGTH_SHORT).show();
        // Stored in preferences as well as in the field, so a later onCreate reads the newest id.
        sharM.setPrefernceValueString("verificationId", verificationId);
        this.verificationId = verificationId;
    }

    @Override
    public void verificationFailed(String message) {
        frameProgrssbar.setVisibility(View.INVISIBLE);
        Snackbar.make(parentLayout, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void fetchDataSuccesfully(User user) {
        // Login status is set before the branch, so it is true even when the user has no profile
        // yet.
        sharM.setLoginStatus("loginStatus", true);
        frameProgrssbar.setVisibility(View.INVISIBLE);
        // With no record, profile editing opens and the same from value is passed on.
        if (user == null) {
            Intent intent = new Intent(this, EditProfileActivity.class);
            Bundle bundle = new Bundle();
            if (from.equals("fromLogin")) {
                bundle.putString("from", "fromLogin");
            } else if (from.equals("fromRequestDemo")) {
                bundle.putString("from", "fromRequestDemo");
            }else if (from.equals("fromQrScan")) {
                bundle.putString("from", "fromQrScan");
            }

            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else {
            // Access a Cloud Firestore instance from your Activity
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            SharedPreferencesManager sharM = SharedPreferencesManager.getInstance(this);

// Record the login activity
            Map<String, Object> activities = new HashMap<>();
            activities.put("userId", sharM.getPreferenceValueString("mobileNo"));
            activities.put("action", "Login");
            activities.put("source", "MyLetoile");
            activities.put("note", "Login in MyLetoile");
            activities.put("actor", sharM.getPreferenceValueString("mobileNo"));
            // The Firestore server fills in this time, not the device clock.
            activities.put("time", FieldValue.serverTimestamp());
            activities.put("device", Utilities.deviceDetails(this));

// Add a new document with a generated ID
            db.collection("activities").document()
                    .set(activities)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(final Task<Void> task) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (task.isSuccessful()) {
                                        Toast.makeText(VerificationActivity.this, "Success", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(VerificationActivity.this, "Error writing document", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VerificationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            // The write is not awaited. The profile fields are saved and the home screen opens at
            // once.
            sharM.setPrefernceValueBoolean("registerKey", true);
            Log.d("user", user.getFname() + "-" + user.getLname());
            sharM.setPrefernceValueString("firstName", user.getFname());
            sharM.setPrefernceValueString("lastName", user.getLname());
            sharM.setPrefernceValueString("city", user.getCity());
            Intent intent = new Intent(this, DemoHomeActivity.class);
            Bundle bundle = new Bundle();
            // Only the QR scan path passes from on. Login and demo requests open the home screen
            // with no extras.
            if (from.equals("fromQrScan")) {
                bundle.putString("from", "fromQrScan");
                intent.putExtras(bundle);
            }
            startActivity(intent);
            finish();
        }


    }

    @Override
    public void requestDemosuccesfully() {
        customDialog.show();
        // Only the OK view acts: it checks the typed code against the current verificationId and
        // then closes the dialog.
        customDialogBuilder.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.txtViewOk) {
                    verificationPresenter.getOtp(editTextOtp.getText().toString(), verificationId);
                    customDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void fetchProfileDataSuccesfully(User user) {
        // user is null when no record exists, in which case profileUser stays null and no demo
        // request is sent.
        profileUser = user;
        // The model keeps listening for changes, so this can run again when the record changes.
        // Each run overwrites profileUser, including with null, and the saved names and email.
        if (profileUser != null) {
            sharM.setPrefernceValueBoolean("registerKey", true);
            sharM.setPrefernceValueString("firstName", profileUser.getFname());
            sharM.setPrefernceValueString("lastName", profileUser.getLname());
            sharM.setPrefernceValueString("email", profileUser.getEmail());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
