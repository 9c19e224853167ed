/*
 * Tests for the remote-debugging screen, opened from the plate screen's menu, talking to a
 * SwitchPlate whose registers the test presets and whose received() list records each command sent
 * to it. Row 1 reads the plate's registers and writes them under
 * plate-remote-debug/<id>/deviceToServer. Row 2 takes the commands stored under serverToDevice
 * and, after a confirm dialog, sends them to the plate one at a time. Row 0 asks for confirmation
 * and then starts a phone call. Each test builds a new SwitchPlate after resetting statics, so no
 * command list or register carries over between tests.
 */
package zenbeno.in.letoilcontrol.ui.remote_debugging;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import in.letoile.myletoile.R;
import zenbeno.in.letoilcontrol.TestSupport;
import zenbeno.in.letoilcontrol.ble3.SwitchPlate;
import zenbeno.in.letoilcontrol.model.PlateDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: remote debugging of a plate, opened from the plate screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDebuggingJobTest {
    /**
     * This is the plate id given to PlateDetail and used as the database key. The SwitchPlate is
     * built with a different string.
     */
    private static final String ID = "1A2B3C4D5E6F7001";
    private SwitchPlate plate;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        plate = new SwitchPlate("0A1B2C3D4E5F6071");
    }

    /** The server phone's plate screen, as the home records it, then its remote item. */
    private RemoteDebuggingActivity openRemote() {
        PlateDetail detail = new PlateDetail();
        detail.setPlateId(ID);
        detail.setBgColor("#1E88E5");
        // Icon entries are "position~image" pairs separated by commas.
        detail.setIconPositionString("1~01-01-05.png,16~05-01-03.png");
        return TestSupport.openFromPlateMenu(plate, detail, R.id.remote, RemoteDebuggingActivity.class);
    }

    @Test
    public void sendsTheSwitchDetailsAppliesTheServerCommandsAndCallsSupport() {
        // These two preset values come back in the uploaded map: register "82" as "config", and
        // mood 4 as both "mood4" and "readWrite".
        plate.setRegister("82", "000000000000000900");
        plate.setMood(4, "100000000000000400");
        RemoteDebuggingActivity remote = openRemote();
        RecyclerView rows = remote.findViewById(R.id.recyclerViewRemote);
        // Commands sent while the screen opened are dropped, so the next assertion sees only what
        // row 1 sends.
        plate.received().clear();
        rows.getChildAt(1).findViewById(R.id.buttonRemote).performClick();
        // Twelve seconds of plate time is enough for all eleven reads to be answered.
        SwitchPlate.idle(12000);
        assertEquals(Arrays.asList("82008203", "22002203", "c200c203", "d200d203", "4201014203", "4201024103",
                "4201034003", "4201044703", "62006203", "b200b203", "a200a203"), plate.received());
        @SuppressWarnings("unchecked")
        Map<String, Object> sent = (Map<String, Object>) TestSupport.read("plate-remote-debug/" + ID + "/deviceToServer");
        assertEquals("000000000000000900", sent.get("config"));
        assertEquals("100000000000000400", sent.get("mood4"));
        // The test never sets this version value, so it comes from the SwitchPlate's own register
        // contents.
        assertEquals("0102030401020300", sent.get("version"));
        assertEquals("100000000000000400", sent.get("readWrite"));
        assertEquals("Switch details sent", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewTitleMsg)).getText());

        Map<String, Object> commands = new HashMap<>();
        commands.put("c2", "a21102b103");
        commands.put("c1", "a21101b203");
        // Two commands are stored under serverToDevice. The expected result sends c1's value
        // first, then c2's, one at a time: only one has arrived after 500 ms, and both after
        // another 1000 ms.
        FirebaseDatabase.getInstance().getReference("plate-remote-debug/" + ID + "/serverToDevice").setValue(commands);
        plate.received().clear();
        rows.getChildAt(2).findViewById(R.id.buttonRemote).performClick();
        SwitchPlate.idle(100);
        // Nothing is sent until the apply button in the confirmation dialog is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtViewApply).performClick();
        SwitchPlate.idle(500);
        assertEquals(Arrays.asList("a21101b203"), plate.received());
        SwitchPlate.idle(1000);
        assertEquals(Arrays.asList("a21101b203", "a21102b103"), plate.received());

        // The CALL_PHONE permission is granted first, so tapping Yes is expected to start an
        // ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        rows.getChildAt(0).findViewById(R.id.buttonRemote).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewYes).performClick();
        Intent call = shadowOf(remote).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100123", call.getDataString());
    }

    @Test
    public void moodRepliesOfAPlateWhoseConfigHasNoMoodSlotAreHandledWithoutAnException() {
        RemoteDebuggingActivity remote = openRemote(); // the plate's config register holds no 9
        RecyclerView rows = remote.findViewById(R.id.recyclerViewRemote);
        // Earlier log items are cleared, so the loop below checks only what row 1 logs.
        ShadowLog.clear();
        rows.getChildAt(1).findViewById(R.id.buttonRemote).performClick();
        SwitchPlate.idle(12000);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertNull(item.msg, item.throwable); // the BLE library logs what a value callback throws
        }
    }
}
