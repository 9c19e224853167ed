/*
 * Collects a mobile number and runs phone sign-in through LoginPresenter, which reports back
 * through the LoginView callbacks. A "from" extra chooses the toolbar title, is saved to
 * preferences and is passed on to the next screen. When an SMS code is sent, success stores the
 * verification id and opens VerificationActivity. When the phone is verified without a code,
 * sighInSuccessful asks the presenter for the user record, and fetchDataSuccessfully opens profile
 * editing for an unknown user or the home screen for a known one.
 */
package zenbeno.in.letoilcontrol.ui.login;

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
import android.widget.TextView;

import zenbeno.in.letoilcontrol.BaseActivity;
import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.User;
import zenbeno.in.letoilcontrol.ui.demohome.DemoHomeActivity;
import zenbeno.in.letoilcontrol.ui.profiledetails.EditProfileActivity;
import zenbeno.in.letoilcontrol.ui.verification.VerificationActivity;

import com.google.firebase.auth.FirebaseAuth;

import in.letoile.myletoile.R;

public class LoginActivity extends BaseActivity implements LoginView {

    private LoginPresenter loginPresenter;
    private EditText editTextMobileNo;
    private View parentLayout;
    private Button buttonGetOtp;
    public Toolbar toolbar;
    private FrameLayout frameProgress;
    private SharedPreferencesManager sharM;
    FirebaseAuth firebaseAuth;
    String from;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginPresenter = new LoginPresenter(this);
        // The launching intent must carry extras with a "from" string, because getExtras() and the
        // later from.equals calls would throw on null.
        from = getIntent().getExtras().getString("from");
        sharM = SharedPreferencesManager.getInstance(this);

        toolbar();
        init();
        setListener();

    }


    private void toolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // Only "fromLogin", "fromRequestDemo" and "fromQrScan" set a title and the stored "from"
        // preference. Any other value leaves the default title and the preference unchanged.
        if (from.equals("fromLogin")) {
            getSupportActionBar().setTitle(getResources().getString(R.string.Login));
            sharM.setPrefernceValueString("from", "fromLogin");
        } else if (from.equals("fromRequestDemo")) {
            getSupportActionBar().setTitle(getResources().getString(R.string.Request_a_demo));
            sharM.setPrefernceValueString("from", "fromRequestDemo");
        } else if (from.equals("fromQrScan")) {
            getSupportActionBar().setTitle(getResources().getString(R.string.Request_an_access));
            sharM.setPrefernceValueString("from", "fromQrScan");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init() {
        editTextMobileNo = findViewById(R.id.editTextMobileNo);
        buttonGetOtp = findViewById(R.id.buttonGetOtp);
        firebaseAuth = FirebaseAuth.getInstance();
        parentLayout = findViewById(android.R.id.content);
        frameProgress = findViewById(R.id.frameProgrssbar);
    }

    public void setListener() {
        buttonGetOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BleApp.mFirebaseAnalytics.logEvent("button_click_get_otp", null);
                frameProgress.setVisibility(View.VISIBLE);
                // The "+91" prefix is added here, so the field holds only the local part. For
                // example, "9876543210" becomes "+919876543210", which is 13 characters and passes
                // the presenter's length check.
                loginPresenter.getMobileNo("+91" + editTextMobileNo.getText().toString());
            }
        });


        editTextMobileNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Sends the same request as the button when the keyboard's Done action fires.
                // Returning false lets the default Done handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    BleApp.mFirebaseAnalytics.logEvent("button_click_get_otp", null);
                    frameProgress.setVisibility(View.VISIBLE);
                    loginPresenter.getMobileNo("+91" + editTextMobileNo.getText().toString());
                }
                return false;
            }
        });


    }


    @Override
    public void success(String verificationId) {

        // The verification id and number go into preferences because this activity finishes right
        // after, and its fields are lost.
        sharM.setPrefernceValueString("verificationId", verificationId);
        sharM.setPrefernceValueString("mobileNo", "+91" + editTextMobileNo.getText().toString());

        Bundle bundle = new Bundle();

        // Forwards the same "from" value. For any other value the bundle stays empty.
        if (from.equals("fromLogin")) {
            bundle.putString("from", "fromLogin");
        } else if (from.equals("fromRequestDemo")) {
            bundle.putString("from", "fromRequestDemo");
        } else if (from.equals("fromQrScan")) {
            bundle.putString("from", "fromQrScan");
        }


        frameProgress.setVisibility(View.INVISIBLE);
        Intent intent = new Intent(LoginActivity.this, VerificationActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from verification
        // doesn't return here.
        finish();


    }

    @Override
    public void failed(String message) {
        frameProgress.setVisibility(View.INVISIBLE);
        Snackbar.make(parentLayout, message, Snackbar.LENGTH_LONG)
                .show();
    }

    @Override
    public void sighInSuccessful() {
        // Reached when the phone was verified without entering a code. LoginModel.fetchData reads
        // this stored number back, drops its first three characters ("+91") and uses the rest as
        // the child key under "users", so the number must be saved before fetchData.
        sharM.setPrefernceValueString("mobileNo", "+91" + editTextMobileNo.getText().toString());
        loginPresenter.fetchData();
    }

    @Override
    public void signInFailed(String message) {
        failed(message);
    }

    @Override
    public void fetchDataSuccessfully(User user) {
        // Login status is set on both branches, before it is known whether a profile exists.
        sharM.setLoginStatus("loginStatus", true);

        // A null user means no record exists under that number. The user goes to
        // EditProfileActivity with the same "from" value.
        if (user == null) {
            Intent intent = new Intent(this, EditProfileActivity.class);
            Bundle bundle = new Bundle();

            if (from.equals("fromLogin")) {
                bundle.putString("from", "fromLogin");
            } else if (from.equals("fromRequestDemo")) {
                bundle.putString("from", "fromRequestDemo");
            } else if (from.equals("fromQrScan")) {
                bundle.putString("from", "fromQrScan");
            }
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else {
            // For a known user, the name and city are stored in preferences and the user is marked
            // as registered before the home screen opens.
            Utilities.fireStoreActivities(this, "Login", "Login in MyLetoile");
            sharM.setPrefernceValueBoolean("registerKey", true);
            Log.d("user", user.getFname() + "-" + user.getLname());
            sharM.setPrefernceValueString("firstName", user.getFname());
            sharM.setPrefernceValueString("lastName", user.getLname());
            sharM.setPrefernceValueString("city", user.getCity());

            Intent intent = new Intent(LoginActivity.this, DemoHomeActivity.class);
            Bundle bundle = new Bundle();
            // Only the QR-scan entry passes "from" on to the home screen. Other entries start it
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
    public void fetchDataFailed(String message) {
        failed(message);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar Up arrow behave like the Back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
