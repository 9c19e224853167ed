/*
 * Robolectric tests of the profile form that opens with the "from" extra set to "fromLogin" once a
 * mobile number is stored. Each save checks the fields in a fixed order: first name, last name,
 * address, city, pincode. It marks only the first field that fails and clears the error on fields
 * that now pass. No user record is written while any field fails. The form can be saved either
 * from its send button or from the save choice of the prompt that the Up button shows.
 */
package zenbeno.in.letoilcontrol.ui.profiledetails;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import in.letoile.myletoile.R;
import zenbeno.in.letoilcontrol.TestSupport;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The first profile's rules, on the screen the code check opens for a new number. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileJobTest {

    private EditProfileActivity edit;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        // The form reads this stored number. The first test later checks that nothing was written
        // under the same number without its "+91" prefix.
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication())
                .setPrefernceValueString("mobileNo", "+919876543210");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class)
                .putExtra("from", "fromLogin");
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test calls findViewById.
        edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
    }

    @Test
    public void eachSaveMarksTheFirstWrongFieldAndWritesNothing() {
        // Each round fills the field that just failed. It then expects the next field in the order
        // to be marked and the previous field's error to be gone.
        save();
        assertEquals("First Name is empty", error(edit.textInputFirstName));

        // The padded name passes, while the all-space address below still fails. Blank text is
        // therefore rejected, but spaces around real text are not.
        fill(R.id.editTextFirstName, " Asha ");
        save();
        assertEquals("Last Name is empty", error(edit.textInputLastName));
        assertNull(error(edit.textInputFirstName));

        fill(R.id.editTextLastName, "Rao");
        fill(R.id.editTextAddress, "   ");
        save();
        assertEquals("Please Enter Address", error(edit.textInputAddress));
        assertNull(error(edit.textInputLastName));

        fill(R.id.editTextAddress, "1 Main Road");
        save();
        assertEquals("Enter City", error(edit.textInputCity));
        assertNull(error(edit.textInputAddress));

        fill(R.id.editTextCity, "Pune");
        save();
        assertEquals("Please Enter Pincode", error(edit.textInputPincode));
        assertNull(error(edit.textInputCity));
        // Four fields are valid here, but the missing pincode alone is enough to block the write.
        assertNull(TestSupport.read("users/9876543210"));
    }

    @Test
    public void saveFromUpWithAWrongFieldStaysAndMarksIt() {
        // Up does not leave the screen at once; it shows a prompt dialog whose save runs the same
        // checks.
        shadowOf(edit).clickMenuItem(android.R.id.home);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.txtViewSave).performClick();
        idleMainLooper();
        assertEquals("First Name is empty", error(edit.textInputFirstName));
        // A failed save from the prompt closes the dialog but keeps the activity open, so the
        // marked field stays visible.
        assertFalse(edit.isFinishing());
        assertFalse(prompt.isShowing());
    }

    private void fill(int field, String text) {
        ((EditText) edit.findViewById(field)).setText(text);
    }

    private void save() {
        edit.findViewById(R.id.buttonSendRequest).performClick();
        // The click can post work to the main looper, so the looper is drained before any error
        // text is read.
        idleMainLooper();
    }

    private static String error(TextInputLayout layout) {
        // getError gives a CharSequence; converting it to a String lets assertEquals compare it
        // with literals. Null means no error is shown.
        return layout.getError() == null ? null : layout.getError().toString();
    }
}
