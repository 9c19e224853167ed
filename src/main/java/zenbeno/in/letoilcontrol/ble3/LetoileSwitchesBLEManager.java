/*
 * Keeps a process-wide registry of switches keyed by Bluetooth MAC address. newInstance creates
 * the single instance and the static map together, so it must be called before any other method,
 * because the map stays null until then. Scanning adds devices with addLetoileDevice.
 * addLetoileManagerToDevice then gives an entry a new connection manager wired to the caller's
 * callbacks, and updateContext later redirects those callbacks to another host. Lookups either
 * require a manager (getLetoileSwitch) or do not (getLetoileSwitchForConnectionCheck).
 */
package zenbeno.in.letoilcontrol.ble3;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.HashMap;

public class LetoileSwitchesBLEManager {
    public static LetoileSwitchesBLEManager letoileSwitchesBLEManager;
    private boolean isBluetoothEnabled = false;
    static HashMap<String, LetoileSwitch> scannedDevicesData;
    public  static LetoileSwitchesBLEManager newInstance(){
        // Created lazily on the first call; the instance and the map then live for the rest of the
        // process.
        if (letoileSwitchesBLEManager == null){
            letoileSwitchesBLEManager = new LetoileSwitchesBLEManager();
            scannedDevicesData = new HashMap<>();
        }
        return letoileSwitchesBLEManager;
    }

    public void addLetoileDevice(BluetoothDevice bluetoothDevice){
        if (bluetoothDevice != null) {
            String mac = bluetoothDevice.getAddress();
            //Check if device already exist in scanned Data
            LetoileSwitch letoileSwitch = scannedDevicesData.get(mac);
            // A duplicate address keeps the existing entry, so any manager already attached to it
            // is preserved.
            if (letoileSwitch == null) {
                letoileSwitch = new LetoileSwitch(bluetoothDevice, null);
                scannedDevicesData.put(mac, letoileSwitch);
            }else{
                Log.d("LetoileBLEManager", "Device already present");
            }
        }else{
            Log.d("LetoileBLEManager", "Cannot insert empty object");
        }
    }

    public void removeLetoileDevice(String deviceMac){
        LetoileSwitch removingLetoileSwitch = scannedDevicesData.get(deviceMac);
        if (removingLetoileSwitch != null) {
            // This only drops the entry and its manager reference; no disconnect is requested
            // here.
            scannedDevicesData.remove(deviceMac);
        }else{
            Log.d("LetoileBLEManager", "Device not present in Map");
        }

    }

    public boolean addLetoileManagerToDevice(String deviceMac, Application application, LetoileSwitchManagerCallbacks letoileSwitchManagerCallbacks){
        LetoileSwitch letoileSwitch = scannedDevicesData.get(deviceMac);
        if (letoileSwitch != null){
            // Each call creates a new manager with the Application context, replacing any manager
            // the switch already had.
            LetoileSwitchManager letoileSwitchManager = new LetoileSwitchManager(application);
            letoileSwitchManager.setGattCallbacks(letoileSwitchManagerCallbacks);
            letoileSwitch.setManager(letoileSwitchManager);
            return true;
        }else{
            Log.d("LetoileBLEManager", "Device not present, scan devices");
            return false;
        }
    }

    /**
     * Returns true only when the address is known and already has a manager. A known address
     * without a manager returns false without logging.
     */
    public boolean updateContext(String deviceMac, LetoileSwitchManagerCallbacks letoileSwitchManagerCallbacks){
        LetoileSwitch letoileSwitch = scannedDevicesData.get(deviceMac);
        if (letoileSwitch != null){
            LetoileSwitchManager letoileSwitchManager = letoileSwitch.getManager();
            if (letoileSwitchManager !=null) {
                letoileSwitchManager.setGattCallbacks(letoileSwitchManagerCallbacks);
                return true;
            }
        }else{
            Log.d("LetoileBLEManager", "Device not present, scan devices");
            return false;
        }

        return false;
    }


    public LetoileSwitch getLetoileSwitch(String deviceMac){
        LetoileSwitch letoileSwitch = scannedDevicesData.get(deviceMac);
        // Returns null both for an unknown address and for a scanned device that has no manager
        // yet.
        if (letoileSwitch != null && letoileSwitch.getManager() != null) {

            return letoileSwitch;
        }else{
            return null;
        }
    }

    public LetoileSwitch getLetoileSwitchForConnectionCheck(String deviceMac){
        LetoileSwitch letoileSwitch = scannedDevicesData.get(deviceMac);
        if (letoileSwitch != null) {

            return letoileSwitch;
        }else{
            return null;
        }
    }


}
