package zenbeno.in.letoilcontrol.ui.set_moods;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import zenbeno.in.letoilcontrol.ble2.BLECommand;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitch;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchManager;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchManagerCallbacks;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchesBLEManager;
import zenbeno.in.letoilcontrol.common.Utilities;

/**
 * Registers itself as the plate callbacks while moods are set. Status replies (a2) go to the view
 * strip by strip, and a reply to a mood write (42) is reported as a successful write.
 */
public class SetMoodsPresenter implements LetoileSwitchManagerCallbacks {

    private final SetMoodView setMoodView;
    private Activity activity;
    private final LetoileSwitchesBLEManager letoileSwitchesBLEManager;


    public SetMoodsPresenter(SetMoodView setMoodView, Activity setMoodsActivity) {
        this.setMoodView = setMoodView;
        this.activity = setMoodsActivity;
        letoileSwitchesBLEManager = LetoileSwitchesBLEManager.newInstance();
    }

    /**
     * Reconnects only when a switch is known for this MAC and its manager exists but is not
     * connected.
     */
    public void checkConnection(String macId, String host) {
        LetoileSwitch letoileSwitchForConnectionCheck = letoileSwitchesBLEManager.getLetoileSwitchForConnectionCheck(macId);
        if (letoileSwitchForConnectionCheck != null) {
            LetoileSwitchManager manager = letoileSwitchForConnectionCheck.getManager();
            if (manager != null && !manager.isConnected()) {
                connectToPlate(macId);
            }
        }
    }

    public void sendWriteCmd(String cmd, String macId) {
        // Passes this presenter to the manager for this MAC before the command is sent.
        letoileSwitchesBLEManager.updateContext(macId, this);

        // With no switch registered for the MAC, the command is dropped.
        LetoileSwitch letoileSwitch = letoileSwitchesBLEManager.getLetoileSwitch(macId);
        if (letoileSwitch != null) {
            letoileSwitch.getManager().sendData(cmd);
        }
    }

    private void connectToPlate(String macId) {
        // Connects only when a manager was attached for this MAC.
        if (letoileSwitchesBLEManager.addLetoileManagerToDevice(macId, activity.getApplication(), this)) {
            LetoileSwitch letoileSwitch = letoileSwitchesBLEManager.getLetoileSwitch(macId);
            if (letoileSwitch != null)
                reconnect(letoileSwitch.getDevice(), letoileSwitch.getManager());
        }
    }

    public void reconnect(BluetoothDevice bluetoothDevice, LetoileSwitchManager manager) {

        // A null device makes no attempt. Otherwise it tries up to 3 retries 500 ms apart, without
        // auto-connect, with a 10 s timeout.
        if (bluetoothDevice != null) {
            manager.connect(bluetoothDevice)
                    .retry(3, 500)
                    .useAutoConnect(false)
                    .timeout(10000)
                    .enqueue();
        }

    }

    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {

    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {

    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {

    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
    }

    @Override
    public void onBondingRequired(BluetoothDevice device) {

    }

    @Override
    public void onBonded(BluetoothDevice device) {

    }

    @Override
    public void onBondingFailed(BluetoothDevice device) {

    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {

    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice device) {

    }

    @Override
    public void onNotificationDataRecieved(BluetoothDevice device, byte[] data) {
        String response = BLECommand.bytesToHex(data);
        Log.d("responseSetMoods", response);

        // The first two hex characters (the first byte) pick the reply type. Replies that fail
        // the checksum are ignored. Empty data makes substring throw.
        switch (response.substring(0, 2).toLowerCase()) {
            case "a2":
                if (Utilities.matchChequeSum(response)) {
                    setMoodView.rawResponse(response);
                    String status = Utilities.trimPlateResponse(response);
                    // Each character of the trimmed reply is one strip, numbered from 1.
                    for (int i = 0; i < status.length(); i++) {
                        setMoodView.displayPlateStatus(status.charAt(i), i + 1);
                    }
                }
                break;
            case "42":
                // The plate answers a mood store or reset (4219...) with a 42 frame.
                if (Utilities.matchChequeSum(response)) {
                    setMoodView.writeResponse(true);
                }
                break;
        }
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {

    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {
    }

}
