package zenbeno.in.letoilcontrol.ble3;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.BleManagerCallbacks;

/**
 * Activities and Services that host an instance of {@link LetoileSwitchManager} should implement this interface in order to receive callbacks.
 */
public interface LetoileSwitchManagerCallbacks extends BleManagerCallbacks {

    // Implement only if additional callbacks are needed, such notify when user button has been clicked.

    /** Called with the bytes of each notification of the switch data characteristic. */
    void onNotificationDataRecieved(BluetoothDevice device, byte[] data);
}
