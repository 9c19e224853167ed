/*
 * Shows a full-screen splash for two seconds, then picks the next screen from saved preferences
 * and closes itself. A user who is not logged in goes to LaunchingActivity. A logged-in user with
 * an empty first name and registerKey false goes to EditProfileActivity. Any other logged-in user
 * first has the current device details written under their record in the Firebase "users" node,
 * then goes to DemoHomeActivity.
 */
package zenbeno.in.letoilcontrol.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import zenbeno.in.letoilcontrol.BaseActivity;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.ui.demohome.DemoHomeActivity;
import zenbeno.in.letoilcontrol.ui.profiledetails.EditProfileActivity;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import in.letoile.myletoile.R;

public class SplashActivity extends BaseActivity {

    private SharedPreferencesManager sharM;
    /**
     * Delay in milliseconds before the Runnable below runs, so 2000 gives two seconds of splash.
     */
    private static int SPLASH_TIME_OUT = 2000;
    private DatabaseReference mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android accepts window features only before content is added, so this call and the
        // full-screen flag must stay above setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        sharM = SharedPreferencesManager.getInstance(SplashActivity.this);

        // The Handler is created on the main thread, so the Runnable and the activity starts it
        // makes run on the UI thread after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!sharM.getLoginStatus("loginStatus")) {
                    sharM.setLoginStatus("loginStatus", false);
                }
                if (sharM.getLoginStatus("loginStatus")) {
                    // This branch is taken only when no first name is stored and registerKey is
                    // false, meaning a profile has never been filled in.
                    if (sharM.getPreferenceValueString("firstName").equals("") && !sharM.getPreferenceValueBoolean("registerKey")) {
                        Intent intent = new Intent(SplashActivity.this, EditProfileActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        mDatabase = FirebaseDatabase.getInstance().getReference("users");
                        // substring(3) drops the first three characters of the stored mobile
                        // number to form the user's key, so mobileNo must hold at least three
                        // characters or this throws StringIndexOutOfBoundsException.
                        mDatabase.child(sharM.getPreferenceValueString("mobileNo").substring(3)).child("deviceId/").setValue(Utilities.deviceDetails(SplashActivity.this));
                        Intent intent = new Intent(SplashActivity.this, DemoHomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(SplashActivity.this, LaunchingActivity.class);
                    startActivity(intent);
                    finish();
                }

                finish();

            }
        }, SPLASH_TIME_OUT);
    }


}
