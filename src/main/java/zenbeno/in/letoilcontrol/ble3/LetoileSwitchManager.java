/*
 * Talks to one Bluetooth LE switch through the Nordic BLE library's request queue. During service
 * discovery it looks up one service and its data characteristic, and accepts the device only if
 * that characteristic allows write-without-response. Once connected, it reads the value, routes
 * each notification's bytes to the host's onNotificationDataRecieved, and enables notifications.
 * sendData turns a hex string into bytes and queues a write. The characteristic field is shared by
 * the GATT callback and sendData, and is cleared on disconnect, so writes made while disconnected
 * are dropped.
 */
package zenbeno.in.letoilcontrol.ble3;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

import no.nordicsemi.android.ble.LegacyBleManager;

public class LetoileSwitchManager extends LegacyBleManager<LetoileSwitchManagerCallbacks> {
    /** Switch service UUID */
    public final static UUID LBS_UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /** Switch data characteristic UUID */
    private final static UUID LBS_UUID_LED_CHAR = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /**
     * Set during service discovery and cleared on disconnect or service invalidation; sendData
     * checks it to decide whether a write can be queued.
     */
    private BluetoothGattCharacteristic mLedCharacteristic;
    /**
     * Result of the last isRequiredServiceSupported check, which shouldClearCacheWhenDisconnected
     * also reads.
     */
    private boolean mSupported;
    public LetoileSwitchManager(Context context) {
        super(context);
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        // BleManager's constructor asks for it before this class's fields are set.
        return new SwitchGattCallback();
    }

    @Override
    protected boolean shouldClearCacheWhenDisconnected() {
        // When the device failed the service check, the GATT cache is cleared on disconnect, so
        // the next connection discovers services again instead of reusing the cached ones.
        return !mSupported;
    }
    /**
     * BluetoothGatt callbacks for connection/disconnection, service discovery, receiving
     * notifications, etc
     */
    private class SwitchGattCallback extends BleManagerGattCallback {


        @Override
        protected void initialize() {
            // The read and the notification enable go through the request queue in this order. The
            // callback is registered first, so every notification that arrives after enabling has
            // a handler.
            readCharacteristic(mLedCharacteristic).enqueue();
            setNotificationCallback(mLedCharacteristic).with((device, data) -> mCallbacks.onNotificationDataRecieved(device, data.getValue()));
            enableNotifications(mLedCharacteristic).enqueue();
        }

        @Override
        public boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            final BluetoothGattService service = gatt.getService(LBS_UUID_SERVICE);
            if (service != null) {
                mLedCharacteristic = service.getCharacteristic(LBS_UUID_LED_CHAR);
            }
            int properties = 0;
            if (mLedCharacteristic != null) {
                properties = mLedCharacteristic.getProperties();
            }

            // The property bitmask must contain PROPERTY_WRITE_NO_RESPONSE (0x04). For example,
            // properties 0x14 give 0x14 & 0x04 = 4, which is supported, while 0x08 (plain write
            // only) gives 0, which is not. Returning false makes the library treat the device as
            // unsupported.
            mSupported = mLedCharacteristic != null && (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;
            return mSupported;
        }


        @Override
        protected void onDeviceDisconnected() {
            // Device disconnected. Release the characteristic.
            mLedCharacteristic = null;
        }

        @Override
        protected void onServicesInvalidated() {
            mLedCharacteristic = null;
        }
    }

    public void sendData(String data){
        // Without a discovered characteristic, because the device is not connected or has
        // disconnected, the data is dropped with no log or error.
        if (mLedCharacteristic == null) return;

        log(Log.VERBOSE, "Sending data " + data +"...");
        log(Log.VERBOSE, "Write type "+ mLedCharacteristic.getWriteType()+"...");
        writeCharacteristic(mLedCharacteristic,hexStringToByteArray(data)).enqueue();
    }

    /**
     *
     * @param hex Hex string to be converted
     * @return byte array
     */
    public static byte[] hexStringToByteArray(String hex) {
        // Each pair of hex digits becomes one byte, for example "0aff" gives {0x0a, (byte)0xff =
        // -1}. With an odd length the last character is ignored, so "abc" gives {0xab}. Non-hex
        // characters make Integer.parseInt throw NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int start = i * 2;
            data[i] = (byte) Integer.parseInt(hex.substring(start, start + 2), 16);
        }
        return data;
    }

}
