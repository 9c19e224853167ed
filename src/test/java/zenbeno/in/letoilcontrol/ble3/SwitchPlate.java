// Stand-in for the switch plate device, played through Robolectric's Bluetooth shadows. It is not
// the app's code: it answers the app over the FFE0/FFE1 GATT link the way a plate does.
package zenbeno.in.letoilcontrol.ble3;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * A Letoile_V21 plate: service FFE0 with characteristic FFE1 (write without response, notify).
 * Every frame is hex "cmd op payload cs 03", cs being the XOR of all earlier bytes. Replies echo
 * the request's op byte: 06000603 gives "060000" + plate id; a200a203 gives "a200" + the 18
 * position digits; a211NN toggles position NN and gives "a211" + digits; 82/22/d2/c2/62/b2 "00"
 * reads give cmd + "00" + register; d219[other] sets the d2 register and gives "d219" + it;
 * 4219[18 digits] stores the mood whose number sits at the '9' of the 82 config register and gives
 * "4219" + digits; 42010N gives "4201" + mood N, applies it and then sends "a201" + digits.
 * Touches send "a219" + digits, the remote "a299" + digits. Counter frames are "E2 LL (CC VVVVVV)*
 * cs 03" (channels 1-18, 90 touch, 91 remote, 92 BLE, 95, 97, 99). A notification carries at most
 * 20 bytes, so longer frames arrive in pieces, and only once the phone has enabled notifications.
 * Frames with a bad checksum or end byte are ignored, as a plate would.
 *
 * <p>Use: {@code new SwitchPlate("0A1B2C3D4E5F6071")} makes the device (its address is
 * {@link #DEFAULT_ADDRESS} unless given), gives the phone Bluetooth LE and switches it on. Any
 * connectGatt on {@link #device()} reaches this plate; {@link #connectThroughApp} takes the app's
 * own path.
 * {@link #advertise()} feeds running and later scans; {@link #dropLink()} loses the link. Run the
 * main looper ({@link #idle(long)}) after each step: the plate answers a write on the next pass.
 */
public class SwitchPlate {
    public static final String NAME = "Letoile_V21";
    public static final String DEFAULT_ADDRESS = "00:11:22:33:44:55";
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int TOUCH = 90, REMOTE = 91, BLE = 92;
    private static final int CHUNK = 20;
    private static final String ZEROS = "000000000000000000";

    private final BluetoothDevice device;
    private final String plateId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final char[] states = ZEROS.toCharArray();
    private final String[] moods = {null, ZEROS, ZEROS, ZEROS, ZEROS};
    private final Map<String, String> registers = new HashMap<>();
    private final TreeMap<Integer, Integer> counters = new TreeMap<>();
    private final List<String> received = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic data;

    /**
     * A plate at {@link #DEFAULT_ADDRESS}. plateId is hex: the 06 reply carries it as bytes and the
     * app reads it back as upper-case hex digits, which SQLite must hold as they are.
     */
    public SwitchPlate(String plateId) {
        this(DEFAULT_ADDRESS, plateId);
    }

    /** Also gives the phone Bluetooth LE and switches it on, since nothing connects otherwise. */
    public SwitchPlate(String address, String plateId) {
        this.plateId = plateId;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        registers.put("82", ZEROS);
        registers.put("22", ZEROS);
        registers.put("c2", ZEROS);
        registers.put("b2", ZEROS);
        registers.put("d2", "0000");
        registers.put("62", "0102030401020300"); // S/W 1.2.3.4, H/W 1.23, BLE SR
    }

    public BluetoothDevice device() { return device; }
    public String address() { return device.getAddress(); }
    public boolean isConnected() { return gatt != null && shadowOf(gatt).isConnected(); }

    /** The 18 position digits, position 1 first. */
    public String states() { return new String(states); }
    public void setStates(String digits) { digits.getChars(0, 18, states, 0); }
    /** Register "82" config, "22" output, "d2" other, "c2" group, "62" version, "b2" dim. */
    public String register(String cmd) { return registers.get(cmd.toLowerCase(Locale.ROOT)); }
    public void setRegister(String cmd, String hex) { registers.put(cmd.toLowerCase(Locale.ROOT), hex); }
    public String mood(int n) { return moods[n]; }
    public void setMood(int n, String digits) { moods[n] = digits; }
    public int counter(int channel) { return counters.getOrDefault(channel, 0); }
    /** Counts an event on a channel, e.g. 95 night help, 97 clean mode, 99 power fail. */
    public void count(int channel) { counters.merge(channel, 1, Integer::sum); }
    /** Frames the phone wrote, lower-case hex, oldest first. */
    public List<String> received() { return received; }

    /** Someone touches position n on the glass: it toggles and the plate reports it. */
    public void press(int n) { operate(n, TOUCH, "19"); }

    /** The IR remote operates position n. */
    public void remote(int n) { operate(n, REMOTE, "99"); }

    /** Sends the counters of the channels given (all counted ones if none) as one E2 frame. */
    public void sendCounters(int... channels) {
        StringBuilder records = new StringBuilder();
        if (channels.length == 0) channels = counters.keySet().stream().mapToInt(i -> i).toArray();
        for (int c : channels) records.append(String.format("%02x%06x", c, counter(c)));
        send(frame(String.format("e2%02x", records.length() / 2) + records));
    }

    /** Notifies hex exactly as given, e.g. a frame spoilt on the air so that its checksum is wrong. */
    public void sendRaw(String hex) { send(hex); }

    /**
     * The plate goes out of range or loses power: the phone's GATT callback sees the link drop
     * with status 8 (connection timeout). Nordic 2.4.0 reports that as onDeviceDisconnected when
     * the connection was made with useAutoConnect(false), as the app does, and as
     * onLinkLossOccurred only with autoConnect. The plate stays reachable, so it can reconnect.
     */
    public void dropLink() {
        BluetoothGatt lost = gatt;
        gatt = null;
        if (lost != null) shadowOf(lost).getGattCallback().onConnectionStateChange(lost, 8, BluetoothProfile.STATE_DISCONNECTED);
    }

    /**
     * Advertises once: the result (name Letoile_V21, service FFE0) goes to every running scan
     * whose filters match, and is kept for scans started later.
     */
    public void advertise() {
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        byte[] name = NAME.getBytes();
        adv.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xe0, (byte) 0xff}, 0, 7);
        adv.write(name.length + 1);
        adv.write(0x09);
        adv.write(name, 0, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), -50,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            List<ScanFilter> filters = scan.scanFilters();
            ScanCallback callback = scan.scanCallback();
            boolean wanted = filters == null || filters.isEmpty() || filters.stream().anyMatch(f -> f.matches(result));
            if (callback != null && wanted) callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * The app's own path, as DemoHomePresenter.connectBle takes it: registers this plate in
     * LetoileSwitchesBLEManager (replacing a stale entry for its address), attaches a manager with
     * these callbacks, connects it and runs the main looper until it is ready (or fails the test).
     */
    public LetoileSwitchManager connectThroughApp(Application app, LetoileSwitchManagerCallbacks callbacks) {
        LetoileSwitchesBLEManager switches = LetoileSwitchesBLEManager.newInstance();
        switches.removeLetoileDevice(address());
        switches.addLetoileDevice(device);
        switches.addLetoileManagerToDevice(address(), app, callbacks);
        LetoileSwitchManager manager = switches.getLetoileSwitch(address()).getManager();
        manager.connect(device).retry(3, 500).useAutoConnect(false).timeout(10000).enqueue();
        for (int i = 0; i < 50 && !manager.isReady(); i++) idle(100);
        if (!manager.isReady()) throw new AssertionError("plate " + address() + " never became ready");
        return manager;
    }

    /** Runs the main looper, delayed tasks included, for ms of fake time. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** hex + XOR checksum of its bytes + "03", upper-case as the app sees notifications. */
    public static String frame(String hex) {
        int cs = 0;
        for (int i = 0; i < hex.length(); i += 2) cs ^= Integer.parseInt(hex.substring(i, i + 2), 16);
        return (hex + String.format("%02x03", cs)).toUpperCase(Locale.ROOT);
    }

    // ---- the link ----

    /** A phone opened a GATT client to this plate: offer FFE0/FFE1 and accept the connection. */
    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        data = new BluetoothGattCharacteristic(DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        data.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(data);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(data);
        gatt = newGatt;
        phone = shadow.getGattCallback();
        shadow.setGattCallback(new Relay(phone));
        main.post(() -> shadow.notifyConnection(address()));
    }

    /** Passes every GATT event to the phone's callback and hands the written FFE1 bytes to the plate. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback to;
        Relay(BluetoothGattCallback to) { this.to = to; }

        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            to.onCharacteristicWrite(g, c, status);
            if (c == data && status == BluetoothGatt.GATT_SUCCESS) {
                byte[] written = c.getValue().clone();
                main.post(() -> receive(written));
            }
        }
        @Override public void onConnectionStateChange(BluetoothGatt g, int s, int n) { to.onConnectionStateChange(g, s, n); }
        @Override public void onServicesDiscovered(BluetoothGatt g, int s) { to.onServicesDiscovered(g, s); }
        @Override public void onServiceChanged(BluetoothGatt g) { to.onServiceChanged(g); }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int s) { to.onCharacteristicRead(g, c, s); }
        @Override public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int s) { to.onDescriptorRead(g, d, s); }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int s) { to.onDescriptorWrite(g, d, s); }
        @Override public void onReliableWriteCompleted(BluetoothGatt g, int s) { to.onReliableWriteCompleted(g, s); }
        @Override public void onMtuChanged(BluetoothGatt g, int mtu, int s) { to.onMtuChanged(g, mtu, s); }
        @Override public void onReadRemoteRssi(BluetoothGatt g, int rssi, int s) { to.onReadRemoteRssi(g, rssi, s); }
        @Override public void onPhyUpdate(BluetoothGatt g, int tx, int rx, int s) { to.onPhyUpdate(g, tx, rx, s); }
        @Override public void onPhyRead(BluetoothGatt g, int tx, int rx, int s) { to.onPhyRead(g, tx, rx, s); }
    }

    /** Notifies hex (a whole frame) on FFE1 in pieces of at most 20 bytes, as onCharacteristicChanged. */
    private void send(String hex) {
        BluetoothGattDescriptor cccd = data == null ? null : data.getDescriptor(CCCD);
        if (!isConnected() || cccd == null
                || !Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return;
        for (int i = 0; i < hex.length(); i += CHUNK * 2) {
            byte[] piece = LetoileSwitchManager.hexStringToByteArray(hex.substring(i, Math.min(hex.length(), i + CHUNK * 2)));
            data.setValue(piece);
            phone.onCharacteristicChanged(gatt, data, piece);
        }
    }

    // ---- the plate's rules ----

    private void receive(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        String hex = sb.toString();
        received.add(hex);
        if (hex.length() < 8 || !hex.endsWith("03") || !frame(hex.substring(0, hex.length() - 4)).equalsIgnoreCase(hex)) return;
        String cmd = hex.substring(0, 2), op = hex.substring(2, 4), payload = hex.substring(4, hex.length() - 4);
        switch (cmd + op) {
            case "0600": send(frame("060000" + plateId)); break;
            case "a200": sendStatus(op); break;
            case "a211":
                int n = Integer.parseInt(payload, 16);
                if (n >= 1 && n <= 18) operate(n, BLE, op);
                break;
            case "8200": case "2200": case "d200": case "c200": case "6200": case "b200":
                send(frame(cmd + op + registers.get(cmd)));
                break;
            case "d219":
                registers.put("d2", payload);
                send(frame(cmd + op + payload));
                break;
            case "4219":
                int at = registers.get("82").indexOf('9');
                int slot = at < 0 || at >= payload.length() ? 0 : payload.charAt(at) - '0';
                if (slot >= 1 && slot <= 4 && payload.length() == 18) moods[slot] = payload;
                send(frame(cmd + op + payload));
                break;
            case "4201":
                int mood = Integer.parseInt(payload, 16);
                if (mood < 1 || mood > 4) break;
                send(frame(cmd + op + moods[mood]));
                setStates(moods[mood]);
                sendStatus(op);
                break;
            default: // not a request this plate knows
        }
    }

    /** Toggles position n (0 to 1, anything else to 0), counts it on n and source, reports status. */
    private void operate(int n, int source, String op) {
        states[n - 1] = states[n - 1] == '0' ? '1' : '0';
        count(n);
        count(source);
        sendStatus(op);
    }

    private void sendStatus(String op) {
        send(frame("a2" + op + states()));
    }
}
