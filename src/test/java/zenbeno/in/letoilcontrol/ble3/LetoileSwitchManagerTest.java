/*
 * Connects a LetoileSwitchManager to a SwitchPlate over Robolectric's Bluetooth shadows. It then
 * checks that a status request written on FFE1 comes back whole through the Recorder's
 * notification callback.
 */
package zenbeno.in.letoilcontrol.ble3;

import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import zenbeno.in.letoilcontrol.ble2.BLECommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 2: a notification on the plate's FFE1 characteristic reaches onNotificationDataRecieved. */
@RunWith(RobolectricTestRunner.class)
public class LetoileSwitchManagerTest {

    @Test
    public void plateNotificationReachesTheCallback() {
        SwitchPlate plate = new SwitchPlate("0A1B2C3D4E5F6071");
        // Position 1 at 1 and position 18 at 2, so the digits in the reply show a misplaced or
        // wrong state.
        plate.setStates("100000000000000002");
        Recorder recorder = new Recorder();
        LetoileSwitchManager manager = new LetoileSwitchManager(RuntimeEnvironment.getApplication());
        manager.setGattCallbacks(recorder);

        // Two seconds of fake time let connection, discovery and notification setup finish; the
        // plate notifies only after that.
        manager.connect(plate.device()).enqueue();
        SwitchPlate.idle(2000);
        assertTrue(recorder.ready);

        // Command a2, op 00, checksum a2 XOR 00 = a2, end byte 03.
        manager.sendData("a200a203");
        // The plate answers a write on the next main looper pass.
        SwitchPlate.idle(100);

        assertEquals("a200a203", plate.received().get(plate.received().size() - 1));
        assertEquals(plate.address(), recorder.from.getAddress());
        // The reply is 13 bytes, under the 20-byte limit, so it arrives as one piece in
        // data.get(0).
        assertEquals(SwitchPlate.frame("a200100000000000000002"), BLECommand.bytesToHex(recorder.data.get(0)));
        // Checksum: a2 ^ 00 ^ 10 ^ 02 = b0.
        assertEquals("A200100000000000000002B003", BLECommand.bytesToHex(recorder.data.get(0)));
    }

    /**
     * Keeps only the sender, the notified bytes and readiness; the other callbacks do nothing.
     */
    static class Recorder implements LetoileSwitchManagerCallbacks {
        boolean ready;
        BluetoothDevice from;
        final List<byte[]> data = new ArrayList<>();

        @Override public void onNotificationDataRecieved(BluetoothDevice device, byte[] bytes) { from = device; data.add(bytes); }
        @Override public void onDeviceReady(BluetoothDevice device) { ready = true; }
        @Override public void onDeviceConnecting(BluetoothDevice device) {}
        @Override public void onDeviceConnected(BluetoothDevice device) {}
        @Override public void onDeviceDisconnecting(BluetoothDevice device) {}
        @Override public void onDeviceDisconnected(BluetoothDevice device) {}
        @Override public void onLinkLossOccurred(BluetoothDevice device) {}
        @Override public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {}
        @Override public void onBondingRequired(BluetoothDevice device) {}
        @Override public void onBonded(BluetoothDevice device) {}
        @Override public void onBondingFailed(BluetoothDevice device) {}
        @Override public void onError(BluetoothDevice device, String message, int errorCode) {}
        @Override public void onDeviceNotSupported(BluetoothDevice device) {}
    }
}
