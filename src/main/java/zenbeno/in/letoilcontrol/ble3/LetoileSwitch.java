/*
 * Pairs a scanned Bluetooth device with the manager that connects to it. The registry creates each
 * entry with a null manager and attaches one later through setManager.
 */
package zenbeno.in.letoilcontrol.ble3;

import android.bluetooth.BluetoothDevice;

public class LetoileSwitch  {
    public BluetoothDevice device;
    public LetoileSwitchManager manager;

    public LetoileSwitch(BluetoothDevice device, LetoileSwitchManager manager) {
        this.device = device;
        this.manager = manager;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public LetoileSwitchManager getManager() {
        return manager;
    }

    public void setManager(LetoileSwitchManager manager) {
        this.manager = manager;
    }
}
