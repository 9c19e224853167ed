/*
 * Tests sharing one plate between phones through the channel plate-channels/<id> and the presence
 * records under plates/<id>/connectedUsers. The phone under test opens the plate either as a
 * client, after a server record exists and the test writes the reply to its check command, or as
 * the server, after the plate advertises and the phone connects to it. The other phone is played
 * only by database writes built by message, presence and offline, so each test chooses names and
 * timestamps. Assertions cover what reaches the channel, BleApp's per-plate map, the screen's
 * views, the online count and list, and how many database listeners remain at a path.
 */
package zenbeno.in.letoilcontrol.ui.operate_plate;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import in.letoile.myletoile.R;
import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.TestSupport;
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
 * Issue 10: a plate shared between phones through plate-channels/<id>. Asha's phone is the one
 * under test; Ravi's phone (the plate's server, or a client) is played by writing the database as
 * its code would (BleApp.storeServerData / setUpdateFromServer, OperatePlatePresenter).
 */
@RunWith(RobolectricTestRunner.class)
public class SharePlateJobTest {
    private static final String ID = "0A1B2C3D4E5F6071";
    /**
     * Commands and updates share this one path, and each write replaces the whole value, so a read
     * sees only the newest message.
     */
    private static final String CHANNEL = "plate-channels/" + ID;
    /**
     * Ends with a slash so "server" or "client/<number>" can be appended.
     */
    private static final String USERS = "plates/" + ID + "/connectedUsers/";
    /**
     * Display names use the "First Last - City" form that the app writes for the local user.
     */
    private static final String ASHA = "Asha Rao - Pune", RAVI = "Ravi Kumar - Mumbai";
    private SwitchPlate plate;
    private ActivityController<DemoHomeActivity> home;
    /**
     * Set by start(), so a test can take the opened screen through pause, stop and destroy.
     */
    private ActivityController<OperatePlateActivity> opened;

    /** Asha's phone knows the plate (SQLite and users/<number>/plates), not its address. */
    @Before
    public void setUp() {
        // The plate is created but does not advertise, so client tests find nothing in range and
        // must use the channel.
        TestSupport.resetStatics();
        PlateHelper.getInstance(RuntimeEnvironment.getApplication()).insertOrUpdate(TestSupport.loggedInPhoneKnowsPlate(ID));
        plate = new SwitchPlate(ID); // Bluetooth on; the plate advertises only in the server tests
        home = Robolectric.buildActivity(DemoHomeActivity.class).setup();
        SwitchPlate.idle(1000);
    }

    @After
    public void stopHeartbeats() {
        TestSupport.stopHeartbeats();
    }

    @Test
    public void tappingAServedPlateChecksTheServerAndOpensItAsClient() {
        // Opening as a client writes client/<this number> with the name and a positive timestamp.
        // The map entry is in Client mode and holds a heartbeat timer.
        OperatePlateActivity screen = openAsClient();
        Map<?, ?> me = (Map<?, ?>) TestSupport.read(USERS + "client/9876543210");
        assertEquals(ASHA, me.get("name"));
        assertTrue(((Number) me.get("timestamp")).longValue() > 0);
        PlateServerDetails entry = BleApp.newInstance().getHashMapServerDetails().get(ID);
        assertEquals("Client", entry.getMode());
        assertTrue(entry.getTimeStoredData() != null);
        assertEquals("Client", text(row(), R.id.txtViewConnected));
        // the server's reply to the check shows the plate's state at once
        assertEquals(R.drawable.img_sun, resId(screen.findViewById(R.id.imgPosition1)));
    }

    @Test
    public void aPressAsClientGoesToTheChannelAndTheServersUpdateLightsIt() {
        OperatePlateActivity screen = openAsClient();
        // An update from the server before the press is listed under "Touch".
        update("a219000000000000000000", "Touch"); // someone turned position 1 off on the glass
        SwitchPlate.idle(500);
        RecyclerView operators = screen.findViewById(R.id.recyclerViewUsername);
        assertTrue(text(operators.getChildAt(0), R.id.txtViewUserName).startsWith("Touch "));
        // As a client, a press goes to the channel as a command carrying this phone's name and
        // number, not to the plate. The last analytics event records it.
        screen.findViewById(R.id.imgPosition2).performClick();
        SwitchPlate.idle(500);
        Map<?, ?> command = (Map<?, ?>) TestSupport.read(CHANNEL);
        assertEquals("command", command.get("type"));
        assertEquals("a21102b103", command.get("message"));
        assertEquals(ASHA, command.get("name"));
        assertEquals("9876543210", command.get("user"));
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertTrue(events.get(events.size() - 1).msg.startsWith("button_update_client "));

        // Ravi's phone ran it on the plate. The operator list drops a line equal to one it has, so
        // this reply is a second after the check's reply, which also bore Asha's name.
        write(CHANNEL, message(SwitchPlate.frame("a211010000000000000000").toLowerCase(), "update", ASHA,
                System.currentTimeMillis() + 1000));
        // The mirrored reply lights position 2 and puts this phone's user at the top of the
        // operator list.
        SwitchPlate.idle(500);
        assertEquals(R.drawable.img_sun, resId(screen.findViewById(R.id.imgPosition2)));
        assertTrue(text(operators.getChildAt(0), R.id.txtViewUserName).startsWith(ASHA + " "));
    }

    @Test
    public void position17ServedHereOnAPlateWhoseRoleIsClientAlsoGoesToTheChannel() {
        // The stored role says Client while BleApp's map says Server. The screen is built directly
        // with the detail as an extra, without going through the home.
        PlateDetail detail = TestSupport.loggedInPhoneKnowsPlate(ID);
        detail.setMacId(plate.address());
        detail.setRoll("Client");
        PlateServerDetails server = new PlateServerDetails();
        server.setMode("Server");
        HashMap<String, PlateServerDetails> servers = new HashMap<>();
        servers.put(ID, server);
        BleApp.newInstance().setHashMapServerDetails(servers);
        OperatePlateActivity screen = Robolectric.buildActivity(OperatePlateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OperatePlateActivity.class).putExtra("BundlePlateDetailObj", detail)).setup().get();
        // Position 17 is still sent to the channel as a command, and the client analytics event is
        // logged.
        screen.findViewById(R.id.imgPosition17).performClick();
        SwitchPlate.idle(500);
        Map<?, ?> command = (Map<?, ?>) TestSupport.read(CHANNEL);
        assertEquals("command", command.get("type"));
        assertEquals("a21111a203", command.get("message"));
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertTrue(events.get(events.size() - 1).msg.startsWith("button_update_client "));
    }

    @Test
    public void theServerRunsARemoteCommandOnThePlateAndSendsTheReplyBack() {
        // As server, a command read from the channel is written to the plate and changes its
        // state.
        OperatePlateActivity screen = openAsServer();
        command("a21103b003", ServerValue.TIMESTAMP);
        SwitchPlate.idle(500);
        assertEquals("a21103b003", last());
        assertEquals("001000000000000000", plate.states());
        // The plate's reply goes back as an update under the name of the phone that sent the
        // command.
        Map<?, ?> update = (Map<?, ?>) TestSupport.read(CHANNEL);
        assertEquals("update", update.get("type"));
        assertEquals(SwitchPlate.frame("a211001000000000000000").toLowerCase(), update.get("message"));
        assertEquals(RAVI, update.get("name"));
        assertEquals(R.drawable.img_sun, resId(screen.findViewById(R.id.imgPosition3)));
    }

    @Test
    public void aCommandNoNewerThanTheLastExecutedIsNotRunAgain() {
        openAsServer();
        command("a21103b003", ServerValue.TIMESTAMP);
        SwitchPlate.idle(500);
        int sent = plate.received().size();
        // Server time of the last command that was run. Commands are run only when strictly newer:
        // one 1000 ms older and one with the same time are both skipped, so the frame count and
        // states stay the same.
        long executed = BleApp.newInstance().getHashMapServerDetails().get(ID).getLastExecutedCommandTimeInternet();
        assertTrue(executed > 0);
        command("a21104b703", executed - 1000);
        SwitchPlate.idle(500);
        command("a21104b703", executed);
        SwitchPlate.idle(500);
        assertEquals(sent, plate.received().size());
        assertEquals("001000000000000000", plate.states());
    }

    @Test
    public void aCommandLeftInTheChannelBeforeTheServerOpensIsNotRun() {
        // A command stamped a minute earlier is already in the channel when serving starts, and it
        // is not run.
        command("a21103b003", System.currentTimeMillis() - 60000); // from an earlier session
        openAsServer();
        assertFalse(plate.received().contains("a21103b003"));
        assertEquals("000000000000000000", plate.states());
    }

    @Test
    public void onlineCountsTheServerAndFreshClientsAndListsThemByName() {
        OperatePlateActivity screen = openAsClient();
        // Four clients are added beside the server and this phone: one with no name, whose profile
        // is under users/, one 25 s old, and one with timestamp 0.
        write("users/9123400000", user("Meera", "Shah", "Surat"));
        write(USERS + "client/9123400000", presence(null, ServerValue.TIMESTAMP)); // an older app: no name
        write(USERS + "client/9111100000", presence("Kiran Das - Goa", System.currentTimeMillis() - 25000));
        write(USERS + "client/9222200000", presence("Nila Sen - Delhi", 0));
        SwitchPlate.idle(500);
        TextView online = screen.findViewById(R.id.txtViewOnlineClients);
        // Three are online: the server, this phone and the client found through users/. The 25 s
        // old and zero-time records are not counted.
        assertEquals("Online - 3", online.getText().toString());

        online.performClick();
        SwitchPlate.idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.recyclerViewOnlineClients);
        // Measured and laid out so the RecyclerView creates its rows; until then it has no
        // children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) shown.add(text(list.getChildAt(i), R.id.txtViewOnlineClients));
        // The set comparison ignores order, and the child count also rules out a duplicated row.
        assertEquals(new HashSet<>(Arrays.asList("Server - " + RAVI, "Client - " + ASHA, "Client - Meera Shah - Surat")), shown);
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void aFreshClientCountsOnlineWhenThisPhonesClockRunsAheadOfTheDatabase() {
        OperatePlateActivity screen = openAsClient();
        // A negative offset means database time is behind this phone's clock. A record stamped 25
        // s ago by this clock is therefore current, and it counts.
        BleApp.serverOffset = -25000; // as .info/serverTimeOffset reports it
        write(USERS + "client/9111100000", presence("Kiran Das - Goa", System.currentTimeMillis() - 25000));
        SwitchPlate.idle(500);
        // Reset so that a later test does not inherit the offset.
        BleApp.serverOffset = 0;
        assertEquals("Online - 3", text(screen.findViewById(R.id.txtViewOnlineClients), 0));
    }

    @Test
    public void theOnlineListAddsNoListenerOnEachRefreshAndLeavesNoneWhenTheScreenCloses() throws Exception {
        openAsClient();
        // The number of listeners on the server record after opening. Refreshing the list must not
        // change it.
        int onServer = listeners(USERS + "server");
        write("users/9123400000", user("Meera", "Shah", "Surat"));
        write(USERS + "client/9123400000", presence(null, ServerValue.TIMESTAMP)); // looked up under users/
        write(USERS + "client/9111100000", presence("Kiran Das - Goa", ServerValue.TIMESTAMP));
        SwitchPlate.idle(500);
        assertEquals(onServer, listeners(USERS + "server"));
        // The users/ lookup for a nameless client leaves no listener behind.
        assertEquals(0, listeners("users/9123400000"));
        // Destroying the screen must remove its listener on the client records.
        opened.pause().stop().destroy();
        SwitchPlate.idle(500);
        assertEquals(0, listeners(USERS + "client"));
    }

    @Test
    public void aServerEntryWithNoNameAndNoProfileLeavesTheOnlineListWorking() {
        OperatePlateActivity screen = openAsClient();
        // A nameless server with no profile does not stop the count: the server, this phone and
        // the other client make 3.
        write(USERS + "server", presence(null, ServerValue.TIMESTAMP)); // an older app; users/9123456780 holds nothing
        write(USERS + "client/9111100000", presence("Kiran Das - Goa", ServerValue.TIMESTAMP));
        SwitchPlate.idle(500);
        assertEquals("Online - 3", ((TextView) screen.findViewById(R.id.txtViewOnlineClients)).getText().toString());
    }

    @Test
    public void whenTheServerGoesOfflineTheClientScreenClosesAndTheHomeSaysNotConnected() {
        OperatePlateActivity screen = openAsClient();
        // The timer is taken before the server goes offline, because the map entry is removed
        // then.
        Timer heartbeat = BleApp.newInstance().getHashMapServerDetails().get(ID).getTimeStoredData();
        // When the server record turns offline, the client screen closes with a dialog, this
        // phone's timestamp becomes 0, the entry is removed and the heartbeat is cancelled.
        write(USERS + "server", offline(RAVI));
        SwitchPlate.idle(500);
        assertTrue(screen.isFinishing());
        Dialog told = ShadowDialog.getLatestDialog();
        assertTrue(told.isShowing());
        assertEquals(screen.getString(R.string.server_disconnected), text(told.findViewById(android.R.id.message), 0));
        Map<?, ?> me = (Map<?, ?>) TestSupport.read(USERS + "client/9876543210");
        assertEquals(0L, ((Number) me.get("timestamp")).longValue());
        assertNull(BleApp.newInstance().getHashMapServerDetails().get(ID));
        try {
            heartbeat.schedule(new TimerTask() { public void run() { } }, 1);
            fail("heartbeat still running");
        } catch (IllegalStateException expected) {
            // cancelled
        }
        home.resume();
        SwitchPlate.idle(500);
        assertEquals("Not Connected", text(row(), R.id.txtViewConnected));
    }

    @Test
    public void whenTheFirstOfTwoPlatesLosesItsServerItsOwnChannelListenerIsRemoved() throws Exception {
        openAsClient();
        // A second plate is opened as a client, so two channel listeners exist at the same time.
        PlateDetail other = TestSupport.loggedInPhoneKnowsPlate("0A1B2C3D4E5F6072");
        other.setRoll("Client");
        Robolectric.buildActivity(OperatePlateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OperatePlateActivity.class).putExtra("BundlePlateDetailObj", other)).setup();
        write(USERS + "server", offline(RAVI));
        SwitchPlate.idle(500);
        // Only the first plate's channel listener is removed. The second plate's listener stays.
        assertEquals(0, listeners(CHANNEL));
        assertEquals(1, listeners("plate-channels/0A1B2C3D4E5F6072"));
    }

    @Test
    public void withNoServerOrNoAnswerInFiveSecondsThePlateIsNotConnectedAndRescanned() throws Exception {
        // An offline server record gives the not-connected dialog and a rescan at once.
        write(USERS + "server", offline(RAVI)); // a record, but in its offline shape
        row().findViewById(R.id.imageViewPlate).performClick();
        SwitchPlate.idle(100);
        assertNotConnectedAndRescanned();

        ShadowDialog.getLatestDialog().dismiss();
        // With a live server record but no reply, the check command is posted and no dialog shows
        // yet.
        write(USERS + "server", presence(RAVI, ServerValue.TIMESTAMP)); // a record, but no phone answers
        row().findViewById(R.id.imageViewPlate).performClick();
        SwitchPlate.idle(100);
        assertEquals("a200a203", ((Map<?, ?>) TestSupport.read(CHANNEL)).get("message"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Waits up to 80 times 100 ms, about 8 s, for the 5 s timer to fire.
        for (int i = 0; i < 80 && !ShadowDialog.getLatestDialog().isShowing(); i++) { // the 5 s Timer is real time
            Thread.sleep(100);
            SwitchPlate.idle(10);
        }
        assertNotConnectedAndRescanned();
        // No intent the home started names a screen, so nothing was opened.
        for (Intent started; (started = shadowOf(home.get()).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    private void assertNotConnectedAndRescanned() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Switch 'Living Room' is not connected", text(dialog.findViewById(R.id.textViewDialogMsg), 0));
        assertEquals("Not Connected", text(row(), R.id.txtViewConnected));
        // A scan is running right after the dialog and has stopped within the next 2000 ms.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
        SwitchPlate.idle(2000);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    /** Ravi's phone serves the plate; Asha taps it, and Ravi's phone answers the check command. */
    private OperatePlateActivity openAsClient() {
        // The server record is written before the tap so the home finds a server and posts its
        // check command.
        write(USERS + "server", presence(RAVI, ServerValue.TIMESTAMP));
        row().findViewById(R.id.imageViewPlate).performClick();
        SwitchPlate.idle(500);
        Map<?, ?> check = (Map<?, ?>) TestSupport.read(CHANNEL);
        assertEquals("command", check.get("type"));
        assertEquals("a200a203", check.get("message"));
        assertEquals(ASHA, check.get("name"));
        // Replies as the server would, under the name from the check, so the screen opens with the
        // plate's state.
        update("a200100000000000000000", (String) check.get("name"));
        SwitchPlate.idle(500);
        return start();
    }

    /** The plate is in range: Asha's phone connects to it and serves it, as in issue 9. */
    private OperatePlateActivity openAsServer() {
        // Advertising, then 2000 ms of idle, lets discovery store the address before the tap.
        plate.advertise();
        SwitchPlate.idle(2000);
        row().findViewById(R.id.imageViewPlate).performClick();
        SwitchPlate.idle(1000);
        OperatePlateActivity screen = start();
        assertEquals("Server", BleApp.newInstance().getHashMapServerDetails().get(ID).getMode());
        return screen;
    }

    /** Starts the screen the home asked for, as the system would. */
    private OperatePlateActivity start() {
        // Assumes the home started an intent. The home is paused before the screen is built, as
        // the system would do.
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(OperatePlateActivity.class.getName(), next.getComponent().getClassName());
        home.pause();
        opened = Robolectric.buildActivity(OperatePlateActivity.class, next).setup();
        SwitchPlate.idle(500);
        return opened.get();
    }

    /** As BleApp.setUpdateFromServer on the server phone: the plate's reply frame and its operator. */
    private static void update(String hex, String name) {
        // The reply frame is wrapped by SwitchPlate.frame, lowercased, and stamped with the
        // database's time.
        Map<String, Object> update = message(SwitchPlate.frame(hex).toLowerCase(), "update", name, ServerValue.TIMESTAMP);
        write(CHANNEL, update);
    }

    /** As OperatePlatePresenter.setClientCommandToServer on Ravi's client phone. */
    private static void command(String hex, Object timestamp) {
        write(CHANNEL, message(hex, "command", RAVI, timestamp));
    }

    /**
     * The counter is always empty and the user is always the other phone's number. The caller
     * chooses the type, name and timestamp.
     */
    private static Map<String, Object> message(String hex, String type, String name, Object timestamp) {
        Map<String, Object> message = new HashMap<>();
        message.put("message", hex);
        message.put("counter", "");
        message.put("timestamp", timestamp);
        message.put("type", type);
        message.put("user", "9123456780");
        message.put("name", name);
        return message;
    }

    /** A connectedUsers record as BleApp writes it (the name is left out when null). */
    private static Map<String, Object> presence(String name, Object timestamp) {
        Map<String, Object> record = new HashMap<>();
        record.put("device", "Pixel");
        record.put("user", "9123456780");
        record.put("name", name);
        record.put("timestamp", timestamp);
        record.put("version", "2");
        return record;
    }

    /** The offline shape BleApp.disconnectServer (or the database's onDisconnect) leaves. */
    private static Map<String, Object> offline(String name) {
        // The presence record with timestamp 0 and a lastTimestamp set by the database.
        Map<String, Object> record = presence(name, 0);
        record.put("lastTimestamp", ServerValue.TIMESTAMP);
        return record;
    }

    private static Map<String, Object> user(String first, String last, String city) {
        Map<String, Object> user = new HashMap<>();
        user.put("fname", first);
        user.put("lname", last);
        user.put("city", city);
        return user;
    }

    /** How many value listeners the database stand-in holds at that path. */
    private static int listeners(String path) throws Exception {
        int count = 0;
        for (Object registration : (Collection<?>) TestSupport.getStatic(FirebaseDatabase.class, "registrations")) {
            Field at = registration.getClass().getDeclaredField("path");
            at.setAccessible(true);
            if (at.get(registration).equals(path)) count++;
        }
        return count;
    }

    private static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    private String last() {
        return plate.received().get(plate.received().size() - 1);
    }

    private View row() {
        return ((RecyclerView) home.get().findViewById(R.id.recyclerViewPlates)).getChildAt(0);
    }

    /** The text of the view with that id inside parent, or of parent itself for id 0. */
    private static String text(View parent, int id) {
        return ((TextView) (id == 0 ? parent : parent.findViewById(id))).getText().toString();
    }

    /**
     * Takes a view's background, not a drawable, and returns the resource id it was created from.
     */
    private static int resId(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
