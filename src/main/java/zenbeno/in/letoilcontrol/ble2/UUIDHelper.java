package zenbeno.in.letoilcontrol.ble2;

import java.util.UUID;

/**
 * Builds full UUIDs from the short forms used by Bluetooth SIG assigned numbers.
 */
public class UUIDHelper {

    /**
     * A 16-bit UUID such as "FFE0" on the Bluetooth base UUID:
     * 0000ffe0-0000-1000-8000-00805f9b34fb.
     */
    public static UUID uuidFromString(String uuid) {
        return UUID.fromString("0000" + uuid.toLowerCase() + "-0000-1000-8000-00805f9b34fb");
    }
}
