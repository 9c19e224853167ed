/*
 * Tests the plate flow from the logged-in home, with SwitchPlate as the Bluetooth peer: discovery,
 * opening the plate as its server, pressing positions, receiving counts, and letting go when the
 * link or Bluetooth is lost. setUp stores a known plate with a local photo, builds the home, then
 * has the plate advertise, so every test starts after discovery. open() taps the grid row and
 * builds OperatePlateActivity from the intent the home started. Assertions read the frames the
 * plate received, its states string, database paths, BleApp's per-plate server map and the
 * screen's views. The heartbeat timers are stopped after each test.
 */
package zenbeno.in.letoilcontrol.ui.operate_plate;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import in.letoile.myletoile.R;
import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.TestSupport;
import zenbeno.in.letoilcontrol.adapters.PlatesAdapter;
import zenbeno.in.letoilcontrol.ble3.SwitchPlate;
import zenbeno.in.letoilcontrol.db.PlateHelper;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.model.PlateServerDetails;
import zenbeno.in.letoilcontrol.ui.demohome.DemoHomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 9: from the logged-in home, this phone finds the plate, opens it as its server, operates
 * it and lets go when the plate is lost. The plate is the SwitchPlate stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlPlateJobTest {
    /** The plate's 06 reply carries its id as hex digits, which the app reads upper-case. */
    private static final String ID = "0A1B2C3D4E5F6071";
    /**
     * The peer each test drives. received() lists the hex frames written to it, in order, and
     * last() reads the newest.
     */
    private SwitchPlate plate;
    /**
     * Kept as a controller so tests can pause the home when a screen opens and resume it to see
     * the row refresh.
     */
    private ActivityController<DemoHomeActivity> home;

    /** Asha's phone knows the plate (SQLite and users/<number>/plates) but not its address yet. */
    @Before
    public void setUp() throws Exception {
        // Statics are reset first so no server map entry, database value or scan carries over from
        // an earlier test.
        TestSupport.resetStatics();
        Application app = RuntimeEnvironment.getApplication();
        PlateDetail stored = TestSupport.loggedInPhoneKnowsPlate(ID);
        // The photo is copied into the files dir under the plate id, and its path is stored, so
        // the operate screen has a local image to load.
        File photo = new File(app.getFilesDir(), ID + ".png");
        Files.copy(Paths.get("stubs/data/plates/1A2B3C4D5E6F7001.jpg"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        stored.setLocalImagePath(photo.getPath());
        PlateHelper.getInstance(app).insertOrUpdate(stored);
        plate = new SwitchPlate(ID);
        // The home is built and idled before the plate advertises. The second idle then gives the
        // running scan time to see the advertisement and send its one query.
        home = Robolectric.buildActivity(DemoHomeActivity.class).setup();
        SwitchPlate.idle(1000);
        plate.advertise();
        SwitchPlate.idle(2000);
    }

    /** The heartbeat is a java.util.Timer on real time: stop it so it cannot write into later tests. */
    @After
    public void stopHeartbeats() {
        TestSupport.stopHeartbeats();
    }

    @Test
    public void discoveryGivesTheStoredPlateTheAddressOfThePlateThatAnswersWithItsId() {
        // Discovery writes exactly one frame to the plate and leaves it unconnected.
        assertEquals(Collections.singletonList("06000603"), plate.received());
        PlateDetail stored = PlateHelper.getInstance(home.get()).getPlateDetail(ID);
        // The address learned from the plate's answer is stored in SQLite, and the adapter's copy
        // shown on the grid matches it; both are marked in range with status 1.
        assertEquals(plate.address(), stored.getMacId());
        assertEquals(1, stored.getInRangeStatus());
        PlateDetail shown = ((PlatesAdapter) grid().getAdapter()).infoList.get(0);
        assertEquals(plate.address(), shown.getMacId());
        assertEquals(1, shown.getInRangeStatus());
        assertFalse(plate.isConnected());
    }

    @Test
    public void tappingThePlateOpensItAsServerWithItsFaceAndState() throws Exception {
        plate.setStates("180000000000000000"); // position 1 on, the dimmer at 2 on level 8
        OperatePlateActivity screen = open();
        // The last frame written when the screen opens is "a200a203".
        assertEquals("a200a203", last());
        // The server record holds the name, the number and a positive timestamp. lastTimestamp is
        // absent because only the offline shape written when serving ends has it.
        Map<?, ?> server = (Map<?, ?>) TestSupport.read("plates/" + ID + "/connectedUsers/server");
        assertEquals("Asha Rao - Pune", server.get("name"));
        assertEquals("9876543210", server.get("user"));
        assertTrue(((Number) server.get("timestamp")).longValue() > 0);
        assertFalse(server.containsKey("lastTimestamp"));
        // BleApp's map and the grid row both report Server mode.
        assertEquals("Server", BleApp.newInstance().getHashMapServerDetails().get(ID).getMode());
        assertEquals("Server", text(row(), R.id.txtViewConnected));

        // The title and background colour come from the stored plate. Image checks compare the
        // resource id each drawable was created from.
        assertEquals("Living Room", screen.getSupportActionBar().getTitle());
        assertEquals(Color.parseColor("#1E88E5"), ((ColorDrawable) screen.findViewById(R.id.imgViewBg).getBackground()).getColor());
        assertEquals(R.drawable.img_up01, resId(((ImageView) screen.findViewById(R.id.imgPosition1)).getDrawable()));
        assertEquals(R.drawable.img_020108, resId(((ImageView) screen.findViewById(R.id.imgPosition2)).getDrawable()));
        assertEquals(R.drawable.img_040104, resId(((ImageView) screen.findViewById(R.id.imgPosition18)).getDrawable()));
        assertEquals(R.drawable.img_sun, resId(screen.findViewById(R.id.imgPosition1).getBackground()));
        assertEquals(R.drawable.img_sun, resId(screen.findViewById(R.id.imgPosition2).getBackground()));
        // Position 2's badge shows the level 8 from the states string.
        assertEquals("8", text(screen.findViewById(R.id.cartBadge2), 0));
        assertTrue(screen.findViewById(R.id.imgPosition3).getBackground() instanceof ColorDrawable);
        ImageView photo = screen.findViewById(R.id.imgViewBg);
        // Polls up to 200 times at 50 ms, about 10 s, for the photo to load.
        for (int i = 0; i < 200 && photo.getDrawable() == null; i++) { // Picasso works on its own threads
            Thread.sleep(50);
            SwitchPlate.idle(10);
        }
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void pressingAPositionSwitchesItReportsTheOperatorAndCountsArrive() {
        OperatePlateActivity screen = open();
        // Pressing position 2 writes a frame to the plate and changes its states string. The badge
        // drops to 1.
        screen.findViewById(R.id.imgPosition2).performClick();
        SwitchPlate.idle(500);
        assertEquals("a21102b103", last());
        assertEquals("010000000000000000", plate.states());
        assertEquals(R.drawable.img_sun, resId(screen.findViewById(R.id.imgPosition2).getBackground()));
        assertEquals("1", text(screen.findViewById(R.id.cartBadge2), 0));
        // The plate's reply is mirrored to plate-channels/<id> as an update, lowercased and
        // carrying this phone's user name.
        Map<?, ?> update = (Map<?, ?>) TestSupport.read("plate-channels/" + ID);
        assertEquals("update", update.get("type"));
        assertEquals(SwitchPlate.frame("a211010000000000000000").toLowerCase(), update.get("message"));
        assertEquals("Asha Rao - Pune", update.get("name"));
        assertTrue(operator(screen).startsWith("Asha Rao - Pune "));

        // One touch on position 1 and one remote press on position 3, then the counters are sent
        // in two notifications that the screen must join.
        plate.press(1);
        plate.remote(3);
        plate.sendCounters(); // channels 1, 2, 3, 90, 91, 92: 28 bytes, two notifications
        SwitchPlate.idle(500);
        // Counts appear beside positions 2 and 3, and each source total reads 1.
        assertEquals("1", text(screen.findViewById(R.id.textViewPosition2), 0));
        assertEquals("1", text(screen.findViewById(R.id.textViewPosition3), 0));
        assertEquals("Touch - 1", text(screen.findViewById(R.id.txtViewTouch), 0));
        assertEquals("Remote - 1", text(screen.findViewById(R.id.txtViewRemote), 0));
        assertEquals("BLE - 1", text(screen.findViewById(R.id.txtViewBle), 0));
    }

    @Test
    public void touchAndRemoteStatusNameTheirSourceAndSpoiltFramesAreDropped() {
        OperatePlateActivity screen = open();
        // A touch on the plate lights position 5, and the channel and operator list name it
        // "Touch".
        plate.press(5);
        SwitchPlate.idle(500);
        assertEquals(R.drawable.img_sun, resId(screen.findViewById(R.id.imgPosition5).getBackground()));
        assertEquals("Touch", ((Map<?, ?>) TestSupport.read("plate-channels/" + ID)).get("name"));
        assertTrue(operator(screen).startsWith("Touch "));
        // A remote press on the same position turns it off again and is listed as "Remote".
        plate.remote(5);
        SwitchPlate.idle(500);
        assertTrue(screen.findViewById(R.id.imgPosition5).getBackground() instanceof ColorDrawable);
        assertTrue(operator(screen).startsWith("Remote "));

        plate.sendRaw("A219000000100000000000" + "AC03"); // position 7 on, checksum AB spoilt
        plate.sendRaw("E20407000001" + "E103"); // one count on position 7, checksum E0 spoilt
        // Neither frame with a bad checksum has any effect: position 7 stays off and its count
        // stays hidden.
        SwitchPlate.idle(500);
        assertTrue(screen.findViewById(R.id.imgPosition7).getBackground() instanceof ColorDrawable);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.textViewPosition7).getVisibility());
    }

    @Test
    public void losingTheLinkEndsTheServerAndTheHomeShowsNotConnected() {
        OperatePlateActivity screen = open();
        // The timer is taken now because the map entry is removed once serving ends.
        Timer heartbeat = BleApp.newInstance().getHashMapServerDetails().get(ID).getTimeStoredData();
        plate.dropLink();
        SwitchPlate.idle(500);
        assertServerGone(screen, heartbeat);
    }

    @Test
    public void bluetoothOffWhenAPositionIsPressedEndsTheServerToo() {
        OperatePlateActivity screen = open();
        Timer heartbeat = BleApp.newInstance().getHashMapServerDetails().get(ID).getTimeStoredData();
        // Bluetooth is switched off before the press. The last received frame is still the opening
        // one, so the press reached the plate with nothing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        screen.findViewById(R.id.imgPosition1).performClick();
        SwitchPlate.idle(500);
        assertEquals("a200a203", last());
        assertServerGone(screen, heartbeat);
    }

    /** The offline shape is written, the heartbeat stopped, the screen closed, the home says so. */
    private void assertServerGone(OperatePlateActivity screen, Timer heartbeat) {
        // Offline shape: timestamp 0 and a positive lastTimestamp.
        Map<?, ?> server = (Map<?, ?>) TestSupport.read("plates/" + ID + "/connectedUsers/server");
        assertEquals(0L, ((Number) server.get("timestamp")).longValue());
        assertTrue(((Number) server.get("lastTimestamp")).longValue() > 0);
        assertNull(BleApp.newInstance().getHashMapServerDetails().get(ID));
        try {
            // Timer.schedule throws IllegalStateException on a cancelled timer, so a successful
            // schedule means the heartbeat is still alive.
            heartbeat.schedule(new TimerTask() { public void run() { } }, 1);
            fail("heartbeat still running");
        } catch (IllegalStateException expected) {
            // cancelled
        }
        assertTrue(screen.isFinishing());
        // Resuming the home refreshes the row so it can show the new state.
        home.resume();
        SwitchPlate.idle(500);
        assertEquals("Not Connected", text(row(), R.id.txtViewConnected));
    }

    /** Taps the plate on the home grid and starts the screen the home asks for, as the system would. */
    private OperatePlateActivity open() {
        // The 1000 ms idle lets the home finish connecting before its started intent is read. The
        // home is paused as the system would pause it when the new screen opens.
        row().findViewById(R.id.imageViewPlate).performClick();
        SwitchPlate.idle(1000);
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(OperatePlateActivity.class.getName(), next.getComponent().getClassName());
        home.pause();
        OperatePlateActivity screen = Robolectric.buildActivity(OperatePlateActivity.class, next).setup().get();
        SwitchPlate.idle(500);
        return screen;
    }

    private String last() {
        // Throws if the plate has received nothing.
        return plate.received().get(plate.received().size() - 1);
    }

    private RecyclerView grid() {
        return home.get().findViewById(R.id.recyclerViewPlates);
    }

    private View row() {
        // The stored plate is the only row, so it is child 0.
        return grid().getChildAt(0);
    }

    /** The newest entry of the who-operated list. */
    private static String operator(OperatePlateActivity screen) {
        // Child 0 of the list is taken as the newest entry.
        return text(((RecyclerView) screen.findViewById(R.id.recyclerViewUsername)).getChildAt(0), R.id.txtViewUserName);
    }

    /** The text of the view with that id inside parent, or of parent itself for id 0. */
    private static String text(View parent, int id) {
        return ((TextView) (id == 0 ? parent : parent.findViewById(id))).getText().toString();
    }

    /**
     * The resource id the drawable was created from, as recorded by Robolectric's shadow.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
