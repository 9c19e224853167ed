/*
 * Drives the plate home screen end to end under Robolectric. Each test grants plate access under
 * the user's plates path in FirebaseDatabase, builds a DemoHomeActivity or a QrScanActivity, and
 * waits with TestSupport.await for the asynchronous replies. It then checks the grid, the
 * PlateHelper store, the files under the app's files directory, the dialogs and the toasts. setUp
 * clears statics, starts StandInServer and marks a user as logged in before any activity is built,
 * because the home reads these when it starts. The name-based helpers force a layout pass first,
 * so row positions always match what names returns.
 */
package zenbeno.in.letoilcontrol.ui.demohome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

import in.letoile.myletoile.R;
import letoile.server.StandInServer;
import zenbeno.in.letoilcontrol.TestSupport;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.db.PlateHelper;
import zenbeno.in.letoilcontrol.model.Plate;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.ui.qr_code_scanner.QrScanActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in user's plates on the home: sync, QR scan, plate info and delete. */
@RunWith(RobolectricTestRunner.class)
public class PlatesJobTest {
    /**
     * Two plate ids that differ only in their last digit; the assertions expect the server to name
     * P1 "Living Room" and P2 "Bedroom".
     */
    private static final String P1 = "1A2B3C4D5E6F7001", P2 = "1A2B3C4D5E6F7002";

    @Before
    public void setUp() {
        // Clears statics before anything else, so instances cached by an earlier test are not
        // reused here.
        TestSupport.resetStatics();
        StandInServer.start();
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.setLoginStatus("loginStatus", true);
        // The number is stored with its country prefix, while grant and the asserts use the path
        // without it, so the app is expected to strip the prefix when it builds the database path.
        prefs.setPrefernceValueString("mobileNo", "+919876543210");
        prefs.setPrefernceValueString("firstName", "Asha");
    }

    /**
     * True grants access to the plate. Null removes the node, which is how tests take access away
     * from outside the app.
     */
    private static void grant(String plateId, Object value) {
        FirebaseDatabase.getInstance().getReference("users/9876543210/plates/" + plateId).setValue(value);
    }

    /** Runs the main looper until the condition holds, as Retrofit replies come from other threads. */

    private static DemoHomeActivity home() {
        // setup() runs create, start, resume and visible, so the home begins its sync inside this
        // call; callers await the results afterwards.
        return Robolectric.buildActivity(DemoHomeActivity.class).setup().get();
    }

    private static RecyclerView grid(DemoHomeActivity home) {
        return home.findViewById(R.id.recyclerViewPlates);
    }

    private static int rows(DemoHomeActivity home) {
        RecyclerView grid = grid(home);
        // Returns -1 while no adapter is attached, so a wait can tell a grid not yet loaded from a
        // loaded empty one, as twoPlatesTakenAtOnceAreBothDropped needs.
        return grid.getAdapter() == null ? -1 : grid.getAdapter().getItemCount();
    }

    /** Names shown in the grid's rows, after a layout pass. */
    private static List<String> names(DemoHomeActivity home) {
        RecyclerView grid = grid(home);
        // A fixed 1080 by 1920 measure and layout makes the RecyclerView create child views;
        // without it getChildCount stays zero. Only rows that fit count, so this lists visible
        // rows, not every adapter item.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtViewImage)).getText().toString());
        }
        return names;
    }

    /** The home's own progress overlay, the last view over the content (rows have their own). */
    private static int progress(DemoHomeActivity home) {
        // Reaches the content container through the no-internet image's parent and takes its last
        // child as the overlay, which holds only while the overlay is added after every other
        // child.
        ViewGroup content = (ViewGroup) home.findViewById(R.id.imgViewWithoutInternet).getParent();
        return content.getChildAt(content.getChildCount() - 1).getVisibility();
    }

    private static PlateHelper db() {
        return PlateHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void myPlatesAreFetchedStoredShownAndDroppedAndShowOffline() throws Exception {
        // Both grants exist before the home starts, so the first sync sees two ids and should
        // fetch, store and show each of them.
        grant(P1, true);
        grant(P2, true);
        DemoHomeActivity home = home();
        TestSupport.await(() -> rows(home) == 2);
        assertEquals(2, db().getAllPlates().size());
        PlateDetail living = db().getPlateDetail(P1);
        assertEquals("Living Room", living.getPlateName());
        // The thumbnail file is written after its row appears, so it is awaited rather than
        // asserted straight away.
        TestSupport.await(() -> new File(db().getPlateDetail(P2).getLocalThumbPath()).exists());
        assertTrue(new File(living.getLocalImagePath()).exists());
        assertTrue(names(home).contains("Bedroom"));

        // The access to P2 is taken elsewhere; the next start drops it.
        grant(P2, null);
        DemoHomeActivity again = home();
        TestSupport.await(() -> rows(again) == 1);
        // A plate that is gone still comes back as a PlateDetail, with an empty id, so an empty id
        // is how every check here tests for absence.
        assertEquals("", db().getPlateDetail(P2).getPlateId());

        // Offline, the stored plates show with their thumbnails.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the home must build its grid from PlateHelper alone; here that is
        // only P1, since P2 was dropped above.
        shadowOf(cm).setActiveNetworkInfo(null);
        DemoHomeActivity offline = home();
        TestSupport.await(() -> rows(offline) == 1);
        assertEquals(Collections.singletonList("Living Room"), names(offline));
        ImageView thumb = grid(offline).getChildAt(0).findViewById(R.id.imageViewPlate);
        assertNotNull(thumb.getDrawable());

        // A home started offline can still delete a plate once the server is reached.
        row(offline, "Living Room").findViewById(R.id.imgViewDelete).performClick();
        // The delete icon only opens a confirmation dialog; the removal starts from its yes
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewYes).performClick();
        TestSupport.await(() -> db().getPlateDetail(P1).getPlateId().isEmpty());
    }

    /** The grid row that shows the plate name (after a layout pass). */
    private static View row(DemoHomeActivity home, String name) {
        int at = names(home).indexOf(name);
        // Gives null when the name is not among the visible rows, so a caller's findViewById on
        // the result would throw.
        return at < 0 ? null : grid(home).getChildAt(at);
    }

    private static DemoHomeActivity homeWithMyPlates() throws Exception {
        grant(P1, true);
        grant(P2, true);
        DemoHomeActivity home = home();
        // Waits both for two rows and for P2's thumbnail file, named THUMB_ plus the id, so the
        // tests that follow start with the downloads finished.
        TestSupport.await(() -> rows(home) == 2 && new File(RuntimeEnvironment.getApplication().getFilesDir(), "THUMB_" + P2 + ".jpg").exists());
        return home;
    }

    @Test
    public void deletingAPlateTakesTheAccessAndDropsIt() throws Exception {
        DemoHomeActivity home = homeWithMyPlates();
        // A removal the server refuses keeps the plate.
        TestSupport.whileServerAnswers(500, answered -> {
            row(home, "Bedroom").findViewById(R.id.imgViewDelete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.textViewYes).performClick();
            TestSupport.await(() -> answered.get() > 0);
        });
        // After the refusal, both the stored record and the row are still there.
        assertEquals(P2, db().getPlateDetail(P2).getPlateId());
        assertEquals(2, rows(home));

        row(home, "Bedroom").findViewById(R.id.imgViewDelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.textViewYes).performClick();
        TestSupport.await(() -> rows(home) == 1);
        // An accepted deletion removes the user's access node in the database, drops the local
        // record and the row, and leaves the home overlay hidden.
        assertNull(TestSupport.read("users/9876543210/plates/" + P2));
        assertEquals("", db().getPlateDetail(P2).getPlateId());
        assertEquals(Collections.singletonList("Living Room"), names(home));
        assertEquals(View.GONE, progress(home));
    }

    @Test
    public void aPlateInBeforeAnUnknownIdsReplyIsStillStoredAndShown() throws Exception {
        String unknown = "LTP9999999999999";
        DemoHomeActivity home = home();
        // A presenter built directly on the home, with its id queue set by hand, lets the test
        // deliver callbacks in a chosen order instead of waiting on the network.
        DemoHomePresenter presenter = new DemoHomePresenter(home, home, false);
        presenter.platIds = new ArrayList<>(Arrays.asList(P1, unknown));
        // Both ids are queued; their own requests get no usable reply, the replies come below.
        TestSupport.whileServerAnswers(500, answered -> {
            presenter.plateActivationStatus(true, P1);
            presenter.plateActivationStatus(true, unknown);
            TestSupport.await(() -> answered.get() == 2);
        });
        PlateDetail living = new PlateDetail();
        living.setPlateId(P1);
        living.setPlateName("Living Room");
        // P1's image arrives while the unknown id is still queued. The later error reply for that
        // id must not discard P1, which the asserts check in the store and in the grid.
        presenter.plateImageDownloaded(living);
        // A Plate parsed from JSON holding only ErrorDescription is the reply for an id the server
        // does not know.
        presenter.getPlateDetailSuccess(new Gson().fromJson("{\"ErrorDescription\":\"No plate\"}", Plate.class), unknown);
        assertEquals("Living Room", db().getPlateDetail(P1).getPlateName());
        assertEquals(1, rows(home));
    }

    @Test
    public void twoPlatesTakenAtOnceAreBothDropped() throws Exception {
        homeWithMyPlates();
        // After both plates are stored, both grants are removed and only an unknown id is granted,
        // so the next sync must drop both stored plates at once.
        grant(P1, null);
        grant(P2, null);
        grant("LTP9999999999999", true);
        DemoHomeActivity again = home();
        // Waits for an attached adapter (-1 means none yet), then requires it to be empty.
        TestSupport.await(() -> rows(again) != -1);
        assertEquals(0, rows(again));
        assertEquals("", db().getPlateDetail(P2).getPlateId());
    }

    @Test
    public void plateInfoShowsRenamesResetsStoresSwitchesAndSendsLogs() throws Exception {
        DemoHomeActivity home = homeWithMyPlates();
        PlateDetail bound = db().getPlateDetail(P1);
        // Giving P1 a MAC id lets the reset action be checked later by this field becoming empty.
        bound.setMacId("00:11:22:33:44:55");
        db().insertOrUpdate(bound);
        File logs = new File(home.getFilesDir(), "logs");
        logs.mkdirs();
        File old = new File(logs, "myletoile_log_1000.ltl");
        // A log written beforehand. Sending logs should upload it under the same name with LOG in
        // capitals and then delete the local file.
        Files.write(old.toPath(), "old lines".getBytes(StandardCharsets.UTF_8));

        row(home, "Living Room").findViewById(R.id.imgViewSwitchInfo).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(P1, ((TextView) info.findViewById(R.id.editTxtPlateId)).getText().toString());
        assertEquals("9876543210", ((TextView) info.findViewById(R.id.editTxtPlateOwner)).getText().toString());
        EditText name = info.findViewById(R.id.edittxtSwitchName);
        assertEquals("Living Room", name.getText().toString());

        Switch autoConnect = info.findViewById(R.id.switchAutoConnect);
        // Switches write as soon as they are clicked, with no save: auto-connect goes into the
        // plate record as 1, and logging goes into preferences as the string true or false.
        autoConnect.performClick();
        assertEquals(1, db().getPlateDetail(P1).getAutoConnect());
        Switch logging = info.findViewById(R.id.switchLogging);
        logging.performClick();
        // The first click gives false, so logging starts switched on here.
        assertEquals("false", SharedPreferencesManager.getInstance(home).getPreferenceValueString("switchLogging"));
        logging.performClick();
        assertEquals("true", SharedPreferencesManager.getInstance(home).getPreferenceValueString("switchLogging"));

        info.findViewById(R.id.txtViewSendLog).performClick();
        // The upload is asynchronous. The local file's deletion marks its end, and only then are
        // the upload and its filename field on the server checked.
        TestSupport.await(() -> !old.exists());
        assertEquals("old lines", StandInServer.uploads().get("myletoile_LOG_1000.ltl"));
        assertEquals("myletoile_LOG_1000.ltl", StandInServer.fields().get("filename"));

        name.setText("Hall");
        // Save updates both the stored record and the grid row; from here on the row is found by
        // the new name.
        info.findViewById(R.id.buttonSave).performClick();
        assertEquals("Hall", db().getPlateDetail(P1).getPlateName());
        assertEquals("Hall", ((TextView) row(home, "Hall").findViewById(R.id.txtViewImage)).getText().toString());

        // Opening another plate's info leaves this one's auto-connect; reopening shows it stored.
        row(home, "Bedroom").findViewById(R.id.imgViewSwitchInfo).performClick();
        // The dialog's views are reused across plates: opening Bedroom's info unchecks this same
        // Switch, while P1's stored value stays 1.
        assertFalse(autoConnect.isChecked());
        assertEquals(1, db().getPlateDetail(P1).getAutoConnect());
        row(home, "Hall").findViewById(R.id.imgViewSwitchInfo).performClick();
        assertTrue(autoConnect.isChecked());

        // Reset clears the stored MAC id and then opens a separate confirmation dialog.
        info.findViewById(R.id.textViewReset).performClick();
        assertEquals("", db().getPlateDetail(P1).getMacId());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Bluetooth Settings Succesfully Reset", ((TextView) done.findViewById(R.id.textViewTitleMsg)).getText().toString());
    }

    @Test
    public void sendLogsBeforeAnyLogIsWrittenSaysThereAreNone() throws Exception {
        // No log yet, as when logging was off at the app's start: its start line is not there.
        File logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs");
        // The logs folder must exist at this point, because listFiles gives null for a missing
        // folder.
        for (File log : logs.listFiles()) log.delete();
        logs.delete();
        DemoHomeActivity home = homeWithMyPlates();
        row(home, "Living Room").findViewById(R.id.imgViewSwitchInfo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtViewSendLog).performClick();
        // With no log file on disk, the send action only shows a toast.
        assertEquals("Log files not available for upload", ShadowToast.getTextOfLatestToast());
    }

    /** The home's menu item scan opens the scanner; the camera is not there, so tests hand it the text. */
    private static QrScanActivity scanner() {
        DemoHomeActivity home = home();
        // The menu click starts the scanner through an intent. Building QrScanActivity from that
        // same intent keeps any extras the home put in it.
        shadowOf(home).clickMenuItem(R.id.scan);
        Intent scan = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(QrScanActivity.class, scan).setup().get();
    }

    @Test
    public void scanningADemoPlateCodeRegistersAndStoresItThenHomeShowsIt() throws Exception {
        QrScanActivity scanner = scanner();
        // The decoded text is handed straight to handleResult. The plate id is the last path
        // segment, and the segment before it decides the kind of code, as the demo, dummy and
        // invalid cases below show.
        scanner.handleResult(new Result("https://www.vendor.example/demo-hall/" + P2, null, null, BarcodeFormat.QR_CODE));
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // A demo code grants access in the database, stores the plate and its image, and sets the
        // preference keyed by the plate id to 1, all before the dialog shows.
        assertEquals(Boolean.TRUE, TestSupport.read("users/9876543210/plates/" + P2));
        assertEquals("Bedroom", db().getPlateDetail(P2).getPlateName());
        assertEquals(1, SharedPreferencesManager.getInstance(scanner).getInt(P2));
        assertTrue(new File(db().getPlateDetail(P2).getLocalImagePath()).exists());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Access requested", ((TextView) dialog.findViewById(R.id.textViewTitleMsg)).getText().toString());
        dialog.findViewById(R.id.txtViewOk).performClick();
        // Confirming the dialog goes back to the home with fromQr set, and that home then shows
        // only the scanned plate.
        Intent back = shadowOf(scanner).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("fromQr", false));
        DemoHomeActivity after = Robolectric.buildActivity(DemoHomeActivity.class, back).setup().get();
        TestSupport.await(() -> rows(after) == 1);
        assertEquals(Collections.singletonList("Bedroom"), names(after));
    }

    @Test
    public void aDummyPlateCodeShowsItsElectricianAndOtherTextIsInvalid() throws Exception {
        QrScanActivity scanner = scanner();
        // A dummy code opens a dialog filled with an electrician's name and a dealer's number that
        // come from the server.
        scanner.handleResult(new Result("https://www.vendor.example/dummy-x/DD00000000000001", null, null, BarcodeFormat.QR_CODE));
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dummy = ShadowDialog.getLatestDialog();
        assertEquals("Ravi Kumar", ((TextView) dummy.findViewById(R.id.electricianName)).getText().toString());
        assertEquals("9800000002", ((TextView) dummy.findViewById(R.id.dealersNumber)).getText().toString());

        // Plain text, the known host with another path segment, and the bare host with no path all
        // end in the same toast.
        for (String other : new String[]{"hello", "https://www.vendor.example/shop/" + P1, "www.vendor.example"}) {
            // Resetting first makes each check read this round's toast, not one left over from a
            // previous round.
            ShadowToast.reset();
            scanner.handleResult(new Result(other, null, null, BarcodeFormat.QR_CODE));
            assertEquals("Invalid QR code", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aScanTheServerFailsEndsItsProgress() throws Exception {
        QrScanActivity scanner = scanner();
        View progress = scanner.findViewById(R.id.frameProgress);
        // Both a demo code and a dummy code are tried while the server answers 500; each must hide
        // the progress frame, and the demo plate must not be stored.
        for (String code : new String[]{"https://www.vendor.example/demo-hall/" + P2, "https://www.vendor.example/dummy-x/DD00000000000001"}) {
            TestSupport.whileServerAnswers(500, answered -> {
                scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
                TestSupport.await(() -> progress.getVisibility() != View.VISIBLE);
            });
        }
        assertEquals("", db().getPlateDetail(P2).getPlateId());
    }

    @Test
    public void anUnknownPlateIdIsLeftOutAndAFailedImageStillStoresThePlate() throws Exception {
        String unknown = "LTP9999999999999";
        // A granted id that the server does not know leaves the grid empty, stores no record and
        // still hides the overlay.
        grant(unknown, true);
        DemoHomeActivity home = home();
        TestSupport.await(() -> rows(home) == 0);
        assertEquals("", db().getPlateDetail(unknown).getPlateId());
        assertEquals(View.GONE, progress(home));

        grant(unknown, null);
        grant(P1, true);
        // The full image of P1 cannot be saved: a folder stands where it would go.
        assertTrue(new File(home.getFilesDir(), P1 + ".png").mkdirs());
        // P1 must still be stored and shown even though its full image, named by id plus .png,
        // cannot be written.
        DemoHomeActivity again = home();
        TestSupport.await(() -> rows(again) == 1);
        assertEquals("Living Room", db().getPlateDetail(P1).getPlateName());
        assertEquals(View.GONE, progress(again));

        // A scanned plate whose image cannot be saved still ends in the access dialog.
        assertTrue(new File(home.getFilesDir(), P2 + ".png").mkdirs());
        // The scanner comes from a fresh home, which also runs its own sync with P1 still granted.
        QrScanActivity scanner = scanner();
        scanner.handleResult(new Result("https://www.vendor.example/demo-hall/" + P2, null, null, BarcodeFormat.QR_CODE));
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Bedroom", db().getPlateDetail(P2).getPlateName());
    }
}
