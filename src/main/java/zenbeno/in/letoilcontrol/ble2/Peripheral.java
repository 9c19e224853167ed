package zenbeno.in.letoilcontrol.ble2;

/**
 * Connection state shared with the plate list.
 */
public class Peripheral {

    public static boolean BLE_CONNECTED_STATE = false;
}
