/*
 * Tests for the plate settings screen, reached from the plate screen's menu. openSettings builds
 * the screen against a SwitchPlate and waits until it has read three registers; it also fills the
 * settings and list fields that switchOf and glows rely on, so it must run before either helper.
 * Register "d2" holds four digits: child lock, the night-help output, one digit packing master,
 * sleep and restore, and a fourth digit. The night-help rows and the switches rewrite d2, and the
 * test checks both the plate register and the screen. The share-access tests link users through
 * database paths users/<number>/plates/<id> with StandInServer running. Other tests cover the
 * firmware dialog and the packing of the shared digit.
 */
package zenbeno.in.letoilcontrol.ui.settings;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import in.letoile.myletoile.R;
import letoile.server.StandInServer;
import zenbeno.in.letoilcontrol.TestSupport;
import zenbeno.in.letoilcontrol.adapters.AddUsersShareAccessAdapter;
import zenbeno.in.letoilcontrol.adapters.ExpandableOtherSettingsListAdapter;
import zenbeno.in.letoilcontrol.ble3.SwitchPlate;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: a plate's settings, share access and firmware version, opened from the plate screen's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp") // every settings row on screen
public class SettingsJobTest {
    private static final String ID = "1A2B3C4D5E6F7002"; // in the REST stand-in's catalogue
    private SwitchPlate plate;
    /**
     * Both fields are null until openSettings runs. switchOf and glows use them without checking.
     */
    private SettingsActivity settings;
    private ExpandableListView list;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        plate = new SwitchPlate("0A1B2C3D4E5F6071");
        // Register 22 is set here for every test; the shared-output test overwrites it before
        // opening the screen.
        plate.setRegister("22", "120000000000000000");
        plate.setRegister("d2", "1250"); // child lock on, night help on output '2', master+sleep on, restore on
    }

    /** The server phone's plate screen, as the home records it, then its settings item. */
    private void openSettings() {
        PlateDetail detail = new PlateDetail();
        detail.setPlateId(ID);
        detail.setBgColor("#43A047");
        detail.setIconPositionString("1~01-01-05.png,2~01-01-08.png,3~02-01-08.png,4~Empty,18~04-01-04.png");
        settings = TestSupport.openFromPlateMenu(plate, detail, R.id.settings, SettingsActivity.class);
        SwitchPlate.idle(4000); // config, output and other are read 1 s apart
        list = settings.findViewById(R.id.expandableListViewSettings);
    }

    /**
     * Only rows that are laid out are searched, so a row scrolled off screen raises the
     * AssertionError just like a missing one.
     */
    private Switch switchOf(String row) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.listItemName);
            if (name != null && name.getText().toString().equals(row)) return list.getChildAt(i).findViewById(R.id.childLockSwitch);
        }
        throw new AssertionError("no row " + row);
    }

    /** A finger on a switch: pressed while it toggles. */
    private static void touch(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    private boolean glows(int slot) {
        Drawable background = settings.findViewById(slot).getBackground();
        // A null background counts as not glowing; otherwise the background must have been created
        // from img_sun.
        return background != null && shadowOf(background).getCreatedFromResId() == R.drawable.img_sun;
    }


    @Test
    public void settingsShowThePlateAndWriteNightHelpAndSwitches() {
        openSettings();
        // containsAll is used because only the presence of the three reads is checked, not their
        // order.
        assertTrue(plate.received().containsAll(java.util.Arrays.asList("82008203", "22002203", "d200d203")));
        assertEquals(View.GONE, settings.findViewById(R.id.progressBarSettings).getVisibility());
        assertTrue(switchOf("Child Lock").isChecked() && switchOf("Master").isChecked()
                && switchOf("Sleep").isChecked() && switchOf("Restore").isChecked());

        // Tapping group 0 opens night help. The preset output '2' lights position 2.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        SwitchPlate.idle(100);
        assertTrue(glows(R.id.imgPosition2));
        // The success toast appears at once on save, before the plate has been idled, so it does
        // not confirm the write.
        settings.findViewById(R.id.imgPosition1).performClick();
        settings.findViewById(R.id.buttonSave).performClick();
        assertEquals("Night help set successfully", ShadowToast.getTextOfLatestToast());
        SwitchPlate.idle(4500);
        // The fifth command is the night-help write, in which the second digit of "1250" moves
        // from 2 to 1.
        assertEquals(Utilities.createCheckSumForNightHelp("1150"), plate.received().get(4));
        assertTrue(glows(R.id.imgPosition1) && !glows(R.id.imgPosition2));
        settings.findViewById(R.id.buttonReset).performClick();
        SwitchPlate.idle(4500);
        // Reset sets the night-help digit to 0, so no position glows.
        assertEquals("1050", plate.register("d2"));
        assertFalse(glows(R.id.imgPosition1));

        // Turning sleep off leaves master and restore on, so the shared digit goes from 5 to 1
        // ("1050" becomes "1010"). This matches index 5 of the table in the last test.
        touch(switchOf("Sleep"));
        assertEquals("Sleep setting updated.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewTitleMsg)).getText());
        SwitchPlate.idle(4500);
        assertEquals("1010", plate.register("d2"));
        assertFalse(switchOf("Sleep").isChecked());
        // Turning child lock off changes only the first digit: "1010" becomes "0010".
        touch(switchOf("Child Lock"));
        SwitchPlate.idle(4500);
        assertEquals("0010", plate.register("d2"));
        assertFalse(switchOf("Child Lock").isChecked());
    }

    /**
     * Writes a profile map with the given first name and the last name "Rao" under users/<number>.
     */
    private static void user(String number, String name) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("fname", name);
        profile.put("lname", "Rao");
        FirebaseDatabase.getInstance().getReference("users/" + number).setValue(profile);
    }

    @Test
    public void shareAccessListsAddsAndRemovesUsers() {
        StandInServer.start();
        user("9800000005", "Asha");
        // Two numbers are linked to the plate, 9800000005 and this phone's own number. The list is
        // expected to show only 9800000005, so this phone's number is left out.
        FirebaseDatabase.getInstance().getReference("users/9800000005/plates/" + ID).setValue(true);
        user("9800000006", "Ravi");
        FirebaseDatabase.getInstance().getReference("users/9876543210/plates/" + ID).setValue(true); // this phone
        openSettings();
        RecyclerView share = settings.findViewById(R.id.recyclerViewShareAccess);
        share.getChildAt(0).performClick();
        SwitchPlate.idle(100);
        RecyclerView users = settings.findViewById(R.id.recyclerViewAddUser);
        assertEquals(1, users.getAdapter().getItemCount());
        assertEquals("9800000005", ((TextView) users.getChildAt(0).findViewById(R.id.txtViewNumber)).getText());

        // An empty number is rejected with a toast before any request is made.
        settings.findViewById(R.id.buttonAdd).performClick();
        assertEquals("Please enter valid number", ShadowToast.getTextOfLatestToast());
        EditText number = settings.findViewById(R.id.editTextMobile);
        number.setText("9800000006");
        settings.findViewById(R.id.buttonAdd).performClick();
        // Adding waits for the reply; after it, the new link exists in the database and the row
        // shows the profile's full name.
        TestSupport.await(() -> users.getAdapter().getItemCount() == 2);
        assertEquals("User succesfully added.", ShadowToast.getTextOfLatestToast());
        assertEquals(true, TestSupport.read("users/9800000006/plates/" + ID));
        SwitchPlate.idle(100);
        assertEquals("Ravi Rao", ((TextView) users.getChildAt(1).findViewById(R.id.txtViewName)).getText());

        number.setText("+919800000006"); // no profile under users/+919800000006: the functions server answers other than "success"
        settings.findViewById(R.id.buttonAdd).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textViewInviteNow) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        int toasts = ShadowToast.shownToastCount();
        users.getChildAt(0).findViewById(R.id.imgViewRemove).performClick();
        // The second tap lands before the first reply arrives. The list still shrinks to one
        // entry, and both taps end in a toast, two in all.
        users.getChildAt(0).findViewById(R.id.imgViewRemove).performClick(); // tapped again before the reply
        TestSupport.await(() -> users.getAdapter().getItemCount() == 1);
        assertEquals("User removed successfully", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.read("users/9800000005/plates"));
        TestSupport.await(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals(1, users.getAdapter().getItemCount());
    }

    @Test
    public void aRemovalTheServerAnswersWithAnErrorKeepsTheUserAndSaysSo() throws Exception {
        StandInServer.start();
        user("9800000005", "Asha");
        FirebaseDatabase.getInstance().getReference("users/9800000005/plates/" + ID).setValue(true);
        openSettings();
        RecyclerView share = settings.findViewById(R.id.recyclerViewShareAccess);
        share.getChildAt(0).performClick();
        SwitchPlate.idle(100);
        RecyclerView users = settings.findViewById(R.id.recyclerViewAddUser);

        // While the server answers 503, the removal fails with a toast. The row and its database
        // link both stay.
        TestSupport.whileServerAnswers(503, answered -> {
            users.getChildAt(0).findViewById(R.id.imgViewRemove).performClick();
            TestSupport.await(() -> "Problem while removing".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(1, users.getAdapter().getItemCount());
        assertEquals(true, TestSupport.read("users/9800000005/plates/" + ID));
    }

    @Test
    public void aUserWithoutAProfileShowsItsOwnNumberAndRemovesIt() {
        StandInServer.start();
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setPrefernceValueString("mobileNo", "+919876543210");
        FirebaseDatabase.getInstance().getReference("users/9800000007/plates/" + ID).setValue(true);
        // A bare Activity only provides a context, so the adapter is exercised directly, without
        // the settings screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        User asha = new User();
        asha.setFname("Asha");
        asha.setLname("Rao");
        ArrayList<String> numbers = new ArrayList<>(Arrays.asList("9800000005", "9800000007"));
        PlateDetail detail = new PlateDetail();
        detail.setPlateId(ID);
        // The second user entry is null, standing for a number that has no profile.
        AddUsersShareAccessAdapter adapter = new AddUsersShareAccessAdapter(screen, new ArrayList<>(Arrays.asList(asha, null)), numbers, detail);
        AddUsersShareAccessAdapter.AddUsersShareAccessViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        adapter.onBindViewHolder(row, 0);
        // The same holder is bound to Asha first and then to the null user. That second bind must
        // clear the name, leaving an empty string, and show the raw number.
        adapter.onBindViewHolder(row, 1); // the holder recycled for the row without a profile

        assertEquals("9800000007", row.txtViewNumber.getText().toString());
        assertEquals("", row.txtViewName.getText().toString());
        row.imgViewRemove.performClick();
        // Removal shrinks the numbers list passed to the adapter and deletes that number's plates
        // entry.
        TestSupport.await(() -> numbers.size() == 1);
        assertEquals("9800000005", numbers.get(0));
        assertNull(TestSupport.read("users/9800000007/plates"));
    }

    @Test
    public void firmwareRowShowsTheVersions() {
        openSettings();
        ((RecyclerView) settings.findViewById(R.id.recyclerViewFirmwareVersion)).getChildAt(0).performClick();
        SwitchPlate.idle(100);
        // The last command sent is the firmware read. The dialog then shows the software, hardware
        // and BLE lines.
        assertEquals("62006203", plate.received().get(plate.received().size() - 1));
        assertEquals("S/W - 1.2.3.4\nH/W - 1.23\nBLE - SR",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewConfirmMsg)).getText().toString());
    }

    @Test
    public void nightHelpOnAnOutputSharedByTwoPositionsIsTheOneConfigured() {
        // Here positions 1 and 2 share one output. Only position 2 is expected to glow, not
        // position 1.
        plate.setRegister("22", "110000000000000000");
        plate.setRegister("82", "010000000000000000");
        plate.setRegister("d2", "0100");
        openSettings();
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        SwitchPlate.idle(100);
        assertTrue(glows(R.id.imgPosition2) && !glows(R.id.imgPosition1));
    }

    @Test
    public void masterSleepRestoreShareOneDigitOfOther() {
        openSettings();
        ExpandableOtherSettingsListAdapter rows = (ExpandableOtherSettingsListAdapter) list.getExpandableListAdapter();
        String digits = "89cd0145"; // index bits: 1 master, 2 sleep, 4 restore
        for (int i = 0; i < 8; i++) {
            boolean master = (i & 1) != 0, sleep = (i & 2) != 0, restore = (i & 4) != 0;
            // Each pass writes one combination. For example, i = 3 means master and sleep on and
            // restore off, giving digit 'd'; i = 6 means sleep and restore on, giving '4'.
            rows.sendMasterOnOffCmd(master, sleep, restore);
            SwitchPlate.idle(4500);
            assertEquals(digits.charAt(i), plate.register("d2").charAt(2));
            // Joining the three booleans, such as "truetruefalse", checks all three switches in a
            // single assert against the combination sent.
            assertEquals(master + "" + sleep + restore, switchOf("Master").isChecked() + ""
                    + switchOf("Sleep").isChecked() + switchOf("Restore").isChecked());
        }
    }
}
