/*
 * Talks to a plate over BLE during remote debugging and uploads what it answers. sendWriteCmd
 * registers this presenter with the switch manager and writes a command to the switch at an
 * address. onNotificationDataRecieved sorts each reply by its first byte, checks its checksum and
 * stores the trimmed value in one RemoteDebuggingCommands object that builds up across replies.
 * Once that object holds a mood-4 value, every notification triggers a Firebase write through
 * RemoteDebuggingModel. Model callbacks, including those from reading server commands, are passed
 * on to the RemoteDebugginView, and the BLE connection callbacks do nothing.
 */
package zenbeno.in.letoilcontrol.ui.remote_debugging;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import zenbeno.in.letoilcontrol.ble2.BLECommand;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitch;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchManagerCallbacks;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchesBLEManager;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.model.RemoteDebuggingCommands;

import java.util.ArrayList;

public class RemoteDebuggingPresenter implements LetoileSwitchManagerCallbacks, RemoteDebuggingModelInterface {
    private final LetoileSwitchesBLEManager letoileSwitchesBLEManager;
    private final RemoteDebugginView remoteDebugginView;
    private final RemoteDebuggingModel remoteDebuggingModel;
    private String lastCmd = "";
    private String lastResponse = "";
    private final PlateDetail plateDetail;
    /**
     * A single object collects every decoded plate value, so fields set by earlier replies are
     * kept and sent with later uploads.
     */
    private final RemoteDebuggingCommands remoteDebuggingCommands;
    private boolean isCallbackSet = false;
    private Activity activity;
    private String readWrite;
    private String allMoods;
    private String perticularMood;
    private String version;
    private String other;
    private String group;
    private String dimValue;
    private String config;
    private String output;

    public RemoteDebuggingPresenter(RemoteDebugginView remoteDebugginView, Activity activity, PlateDetail plateDetail) {
        this.remoteDebugginView = remoteDebugginView;
        this.activity = activity;
        remoteDebuggingCommands = new RemoteDebuggingCommands();
        remoteDebuggingModel = new RemoteDebuggingModel(this);
        this.plateDetail = plateDetail;
        letoileSwitchesBLEManager = LetoileSwitchesBLEManager.newInstance();
    }


    /************************************************* ble methods *********************************************************************/

    public void sendWriteCmd(String writeCmd, String address) {
        lastCmd = writeCmd;

        // Hands this presenter to the manager together with the address; a true result records
        // that the callback is set.
        if (letoileSwitchesBLEManager.updateContext(address, this))
            isCallbackSet = true;
        LetoileSwitch letoileSwitch = letoileSwitchesBLEManager.getLetoileSwitch(address);
        // If the manager has no switch for this address, the command is not sent and nothing is
        // reported.
        if (letoileSwitch != null) {
            letoileSwitch.getManager().sendData(writeCmd);
        }
    }

    /**
     * remote debugging model interface callback method
     */
    @Override
    public void remoteDebugStoreDataSuccesfully() {
        remoteDebugginView.sendSwitchDetailsSuccessfully();
    }

    @Override
    public void receiveCommandSuccessfully(ArrayList<String> receiveCommandList) {
        Log.d("receiveCommandList", receiveCommandList.toString());
        remoteDebugginView.receiveCommandSuccesfully(receiveCommandList);
    }

    @Override
    public void receiveCommandFailed() {
        remoteDebugginView.receiveCommandFailed();
    }

    /**
     * reads the commands stored on the server for the given plate
     */
    public void readServerCommand(PlateDetail plateDetail) {
        // The command list or the failure comes back through receiveCommandSuccessfully or
        // receiveCommandFailed.
        remoteDebuggingModel.receiveData(plateDetail);
    }


    @Override
    public void onNotificationDataRecieved(final BluetoothDevice device, final byte[] data) {
        device.getAddress();
        // The first two hex characters are the first byte, for example 0x82 gives "82…". The
        // switch lowercases them, so upper- or lowercase hex from bytesToHex match the same cases.
        String response = BLECommand.bytesToHex(data);

        Log.d("response12345", response);

        // the first byte of the response tells which value the plate sent back
        switch (response.substring(0, 2).toLowerCase()){
            case "82":
                // A reply with a bad checksum changes nothing, but it still reaches the upload
                // check after the switch.
                if(Utilities.matchChequeSum(response)) {
                    // Kept in a field as well, because the mood case "42" needs the last config
                    // reply to choose a mood slot.
                    config = Utilities.trimPlateResponse(response);
                    remoteDebuggingCommands.setConfig(config.toLowerCase());
                }
                break;


            case "d2":
                if(Utilities.matchChequeSum(response)) {
                    other = Utilities.trimPlateResponse(response);
                    remoteDebuggingCommands.setOther(other.toLowerCase());
                }
                break;
            case "22":
                if(Utilities.matchChequeSum(response)) {
                    output = Utilities.trimPlateResponse(response);
                    remoteDebuggingCommands.setOutput(output.toLowerCase());
                }
                 break;

            case "c2":
                if(Utilities.matchChequeSum(response)) {
                    group = Utilities.trimPlateResponse(response);
                    remoteDebuggingCommands.setGroup(group.toLowerCase());

                }
                break;

            case "42":
                if(Utilities.matchChequeSum(response)) {
                    allMoods = Utilities.trimPlateResponse(response);

                    // The mood slot is the character of this reply at the position of the '9' in
                    // the config (82) reply. Example: config "0190" and moods "4231" give index 2
                    // and char '3', so setMood3. Digits other than 1 to 4 store nothing, and so
                    // does a reply with no config before it or no '9' in it.
                    int index = config == null ? -1 : config.indexOf("9");

                    // A '9' position past the end of the moods reply also gives an empty slot, so
                    // no mood is stored.
                    perticularMood = index < 0 || index >= allMoods.length() ? "" : String.valueOf(allMoods.charAt(index));

                    if (perticularMood.equals("1")) {
                        remoteDebuggingCommands.setMood1((allMoods.toLowerCase()));
                    } else if (perticularMood.equals("2")) {
                        remoteDebuggingCommands.setMood2((allMoods.toLowerCase()));
                    } else if (perticularMood.equals("3")) {
                        remoteDebuggingCommands.setMood3((allMoods.toLowerCase()));
                    } else if (perticularMood.equals("4")) {
                        remoteDebuggingCommands.setMood4((allMoods.toLowerCase()));
                    }
                }
                break;
            case "62":
                if(Utilities.matchChequeSum(response)) {
                    version = Utilities.trimPlateResponse(response);
                    remoteDebuggingCommands.setVersion(version.toLowerCase());
                }
                break;
            case "b2":
                if(Utilities.matchChequeSum(response)) {
                    dimValue = Utilities.trimPlateResponse(response);
                    remoteDebuggingCommands.setDimValue(dimValue.toLowerCase());
                }
                break;
            case "a2":
                if(Utilities.matchChequeSum(response)) {
                    readWrite = Utilities.trimPlateResponse(response);
                    remoteDebuggingCommands.setReadWrite(readWrite.toLowerCase());
                }
                break;

        }

        // Uploading waits until a mood-4 reply has been stored. From then on, every notification
        // of any type rewrites the whole object to Firebase.
        if (!remoteDebuggingCommands.getMood4().isEmpty()) {
            remoteDebuggingModel.storeData(remoteDebuggingCommands, activity, plateDetail);
        }


    }

    @Override
    public void onBonded(BluetoothDevice device) {

    }

    @Override
    public void onBondingFailed(BluetoothDevice device) {

    }

    @Override
    public void onBondingRequired(BluetoothDevice device) {

    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {

    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {

    }

    @Override
    public void onDeviceConnecting(BluetoothDevice device) {

    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {

    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {

    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {

    }


    @Override
    public void onDeviceReady(BluetoothDevice device) {

    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice device) {

    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {

    }
}
