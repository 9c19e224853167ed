package zenbeno.in.letoilcontrol.ble2;

/**
 * Hex form of the frames exchanged with a plate.
 */
public class BLECommand {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex, two characters a byte, no separators: {0xa2, 0x00} gives "A200". It is the
     * inverse of LetoileSwitchManager.hexStringToByteArray.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            hex[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(hex);
    }
}
