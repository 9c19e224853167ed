/*
 * Drives the login, code check, first-profile and demo-request screens end to end under
 * Robolectric, starting each time from the logged-out home. The helpers chain screens: open()
 * clicks a button, runs the main looper and builds whatever activity the click started, so
 * requestCode and verify each return the next screen, or null when nothing started. The SMS code
 * is read back from the newest log line under the PhoneAuthProvider tag. After each step the tests
 * check the database, the shared preferences and the count of home starts.
 */
package zenbeno.in.letoilcontrol.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.letoile.myletoile.R;
import letoile.server.StandInServer;
import zenbeno.in.letoilcontrol.TestSupport;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.ui.demohome.DemoHomeActivity;
import zenbeno.in.letoilcontrol.ui.profiledetails.EditProfileActivity;
import zenbeno.in.letoilcontrol.ui.verification.VerificationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Login, code check, first profile and demo request, from the logged-out home. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * The preferences singleton the screens write to, fetched after the reset so each test reads
     * its own login flags and profile values.
     */
    private SharedPreferencesManager prefs;

    @Before
    public void setUp() {
        // Static state is reset before StandInServer starts and before the preferences are
        // fetched, so no user record, log line or flag from an earlier test is seen.
        TestSupport.resetStatics();
        StandInServer.start();
        prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginAsksForACodeOnlyForATenDigitNumber() {
        // A five-digit number is refused: the error text is shown, no PhoneAuthProvider line is
        // logged, so no code was sent, and no activity is started.
        Activity login = open(home(), R.id.buttonLogin);
        type(login, R.id.editTextMobileNo, "98765");
        login.findViewById(R.id.buttonGetOtp).performClick();
        idleMainLooper();
        assertTrue(shows(login, "Please enter valid number"));
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthProvider").isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());

        // A ten-digit number is sent with the +91 prefix, and the login screen finishes itself as
        // it hands over to verification.
        Activity verification = requestCode(login, "9876543210");
        assertEquals(VerificationActivity.class, verification.getClass());
        assertEquals("fromLogin", verification.getIntent().getStringExtra("from"));
        assertTrue(smsLog().startsWith("SMS to +919876543210:"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void newNumberSetsUpItsProfileAndOpensTheHomeOnce() {
        // A number with no users/ record ends up on the profile editor once the code is checked.
        Activity edit = verify(requestCode(open(home(), R.id.buttonLogin), "9876543210"), code());
        assertEquals(EditProfileActivity.class, edit.getClass());
        fillProfile(edit);
        edit.findViewById(R.id.buttonSendRequest).performClick();
        idleMainLooper();
        // Saving writes users/<number> with the typed city and sets both login flags. homesStarted
        // also drains the start list, so the count of 1 covers every start since home() drained
        // it.
        assertEquals("Pune", ((Map<?, ?>) TestSupport.read("users/9876543210")).get("city"));
        assertTrue(prefs.getLoginStatus("loginStatus"));
        assertTrue(prefs.getLoginStatus("registerKey"));
        assertEquals(1, homesStarted());
    }

    @Test
    public void knownNumberOpensTheHomeWithItsProfileInThePreferences() {
        // The profile is written before the flow so that the code check finds the number already
        // known.
        storeProfile();
        Activity next = verify(requestCode(open(home(), R.id.buttonLogin), "9876543210"), code());
        assertEquals(DemoHomeActivity.class, next.getClass());
        assertTrue(prefs.getLoginStatus("loginStatus"));
        assertTrue(prefs.getLoginStatus("registerKey"));
        // These values are copied from the stored record's fname, lname, city and email fields.
        assertEquals("Asha", prefs.getPreferenceValueString("firstName"));
        assertEquals("Rao", prefs.getPreferenceValueString("lastName"));
        assertEquals("Pune", prefs.getPreferenceValueString("city"));
        assertEquals("asha@example.com", prefs.getPreferenceValueString("email"));
    }

    @Test
    public void wrongCodeStaysAndAResentCodeSignsIn() {
        Activity verification = requestCode(open(home(), R.id.buttonLogin), "9876543210");
        // The wrong code is whichever of two six-digit strings differs from the one sent, so it
        // can never match by chance. For example, if the sent code is "000000", "111111" is typed.
        // verify returns null because no screen starts.
        String first = code();
        assertNull(verify(verification, first.equals("000000") ? "111111" : "000000"));
        assertTrue(shows(verification, "The sms verification code used to create the phone auth credential is invalid."));
        assertFalse(verification.isFinishing());

        // Resend logs a second SMS. code() reads only the newest log line, so the second code is
        // the one typed and it signs in.
        verification.findViewById(R.id.relativeLayoutResendOtp).performClick();
        idleMainLooper();
        assertEquals(2, ShadowLog.getLogsForTag("PhoneAuthProvider").size());
        assertEquals(EditProfileActivity.class, verify(verification, code()).getClass());
    }

    @Test
    public void demoRequestIsFiledAndOkStoresTheProfile() {
        // btnExperience enters the same login flow, but the editor is marked fromRequestDemo.
        Activity edit = verify(requestCode(open(home(), R.id.btnExperience), "9876543210"), code());
        assertEquals("fromRequestDemo", edit.getIntent().getStringExtra("from"));
        fillProfile(edit);
        edit.findViewById(R.id.buttonSendRequest).performClick();
        idleMainLooper();
        // Sending files demo-request/<number> with the first and last name joined and a Long time.
        // No users/ record exists until OK is pressed.
        Map<?, ?> request = (Map<?, ?>) TestSupport.read("demo-request/9876543210");
        assertEquals("Asha Rao", request.get("name"));
        assertTrue(request.get("time") instanceof Long);
        assertNull(TestSupport.read("users/9876543210"));

        // The latest dialog is the confirmation. Its OK button stores the profile under users/ and
        // starts the home once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.txtViewOk).performClick();
        idleMainLooper();
        assertEquals("Asha", ((Map<?, ?>) TestSupport.read("users/9876543210")).get("fname"));
        assertEquals(1, homesStarted());
    }

    @Test
    public void knownNumberDemoRequestChecksTheCodeOnceOnOk() {
        // With a stored profile, verification files the demo request and shows the dialog itself
        // instead of starting a screen, so verify returns null.
        storeProfile();
        Activity verification = requestCode(open(home(), R.id.btnExperience), "9876543210");
        assertNull(verify(verification, code()));
        assertEquals("Asha Rao", ((Map<?, ?>) TestSupport.read("demo-request/9876543210")).get("name"));
        ShadowDialog.getLatestDialog().findViewById(R.id.txtViewOk).performClick();
        idleMainLooper();
        // A single home start after OK shows the flow finished once.
        assertEquals(1, homesStarted());
    }

    /**
     * Writes the record a known number has, at the path the login flow looks up. Its keys are the
     * ones the preference assertions read back.
     */
    private static void storeProfile() {
        Map<String, Object> user = new HashMap<>();
        user.put("fname", "Asha");
        user.put("lname", "Rao");
        user.put("city", "Pune");
        user.put("email", "asha@example.com");
        FirebaseDatabase.getInstance().getReference("users/9876543210").setValue(user);
    }

    /** The logged-out home, past its permission request. */
    private static Activity home() {
        // setup() runs create, start and resume. homesStarted is called only to drain the start
        // list, so later counts include only starts the test causes.
        Activity home = Robolectric.buildActivity(DemoHomeActivity.class).setup().get();
        homesStarted();
        return home;
    }

    /** Clicks a button and builds the activity it starts. */
    private static Activity open(Activity from, int button) {
        from.findViewById(button).performClick();
        idleMainLooper();
        return next(from);
    }

    /**
     * Returns null when the click started nothing; tests use this to assert that a screen stayed.
     * Otherwise the activity is built with the same intent, so extras such as "from" reach it.
     */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) return null;
        try {
            // Only explicit intents are handled, since the class name comes from the intent's
            // component.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapped so that helpers and tests need not declare the checked exception.
            throw new IllegalStateException(e);
        }
    }

    private static Activity requestCode(Activity login, String number) {
        type(login, R.id.editTextMobileNo, number);
        return open(login, R.id.buttonGetOtp);
    }

    private static Activity verify(Activity verification, String code) {
        type(verification, R.id.editTextOtp, code);
        return open(verification, R.id.buttonVerify);
    }

    /**
     * Newest PhoneAuthProvider message. At least one must have been logged, or get(-1) throws.
     */
    private static String smsLog() {
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthProvider");
        return sms.get(sms.size() - 1).msg;
    }

    /** The code of the latest SMS, as a person reads it. */
    private static String code() {
        // The pattern spans the whole line, so only the captured digits remain. For example, "SMS
        // to +919876543210: 123456 is your verification code." becomes "123456". A line that does
        // not match is returned unchanged.
        return smsLog().replaceAll(".*: (\\d{6}) is your verification code\\.", "$1");
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * Fills the five fields the tests need. Email is left empty.
     */
    private static void fillProfile(Activity edit) {
        type(edit, R.id.editTextFirstName, "Asha");
        type(edit, R.id.editTextLastName, "Rao");
        type(edit, R.id.editTextAddress, "1 Main Road");
        type(edit, R.id.editTextCity, "Pune");
        type(edit, R.id.editTextPincode, "411001");
    }

    /** Counts the homes started since the last look, emptying the list of started activities. */
    private static int homesStarted() {
        // Reads the application's start list rather than one activity's, so a home started from
        // any screen is counted. Intents with no component are skipped.
        int homes = 0;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(DemoHomeActivity.class.getName())) homes++;
        }
        return homes;
    }

    /**
     * Looks through the whole window, from the decor view down, for a TextView showing exactly
     * this text.
     */
    private static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that stops at the first match. Text must match in full, so a view
     * containing the text inside a longer string does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
