/*
 * Checks that pressing Done on the client feedback screen, while the activation tests have not all
 * passed, shows a toast and keeps the rating and comment only in the ActivationTestRecords
 * singleton. Nothing is written to the plate or plate-activation nodes, and the screen stays open.
 * The singleton is cleared in setUp so that a record left by another test cannot count as passed
 * tests.
 */
package zenbeno.in.letoilcontrol.ui.feedback;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import in.letoile.myletoile.R;
import zenbeno.in.letoilcontrol.TestSupport;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.ActivationTestRecords;
import zenbeno.in.letoilcontrol.model.PlateDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Client feedback on a plate whose activation tests have not all passed. */
@RunWith(RobolectricTestRunner.class)
public class ClientFeedbackJobTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        // Clears the cached record by reflection; newInstance below then returns the record that
        // Done filled in, not a fresh one.
        TestSupport.setStatic(ActivationTestRecords.class, "activationTestRecords", null);
    }

    @Test
    public void doneKeepsTheFeedbackButWritesNothingUntilAllTestsPass() {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.setLoginStatus("loginStatus", true);
        prefs.setPrefernceValueString("mobileNo", "+919876543210");
        PlateDetail plate = new PlateDetail();
        plate.setPlateId("P1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientFeedbackActivity.class)
                .putExtra("BundlePlateDetailObj", plate);
        Activity feedback = Robolectric.buildActivity(ClientFeedbackActivity.class, intent).setup().get();
        ((RatingBar) feedback.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) feedback.findViewById(R.id.editTxtComment)).setText("Bright and quiet");
        feedback.findViewById(R.id.btnDone).performClick();
        idleMainLooper();
        assertEquals("Please Complete all test", ShadowToast.getTextOfLatestToast());
        ActivationTestRecords records = ActivationTestRecords.newInstance();
        assertEquals("Bright and quiet", records.getFeedbackTestComment());
        // A rating of 4 set on the RatingBar is kept as the string "4.0", the float's text form.
        assertEquals("4.0", records.getRating());
        assertNull(TestSupport.read("plates/P1"));
        assertNull(TestSupport.read("plate-activations/P1"));
        // Done does not close the screen while the tests are incomplete.
        assertFalse(feedback.isFinishing());
    }
}
