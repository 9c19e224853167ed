/*
 * Drives a settings screen for one Bluetooth LE switch plate: it connects to the plate when
 * needed, writes command strings to it, and decodes its notification frames. Three frame types,
 * told apart by their first hex byte, fill the config, output and other fields. Once all three
 * have arrived, every notification works out a button position and hands the values to the
 * SettingsView. prepareCommand edits a base command with one key character and returns the result
 * through the same view. The presenter passes itself as the callback target when it connects and
 * when it sends.
 */
package zenbeno.in.letoilcontrol.ui.settings;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import zenbeno.in.letoilcontrol.ble2.BLECommand;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitch;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchManager;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchManagerCallbacks;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchesBLEManager;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.storage.FileUtils;

public class SettingsPresenter implements  LetoileSwitchManagerCallbacks {

    private final SettingsView otherSettingsView;
    private Activity activity;
    /**
     * Set by checkConnection to the plate it last checked.
     */
    private String mMacId;
    /**
     * Holds the last command passed to sendWriteCmd.
     */
    private String lastCmd="";
    private String lastResponse="";
    /**
     * Becomes true once updateContext accepts this presenter for a plate, and is never reset
     * afterwards.
     */
    private boolean isCallbackSet=false;
    /**
     * Trimmed payloads of the latest frames of type 0x82, 0xD2 and 0x22 that passed the checksum.
     * Each stays null until its first valid frame and is never reset, so a later report can mix a
     * fresh value with older ones.
     */
    private String config,other,output;
    private final LetoileSwitchesBLEManager letoileSwitchesBLEManager;


    public SettingsPresenter(SettingsView otherSettingsView, Activity otherSettingsActivity) {
        this.otherSettingsView = otherSettingsView;
        this.activity=otherSettingsActivity;
        letoileSwitchesBLEManager = LetoileSwitchesBLEManager.newInstance();

    }

    public void checkConnection(String macId,String host) {
        mMacId=macId;
        // Connects only when the plate is known and has a manager that reports it is not
        // connected. An unknown plate, a null manager or a live link does nothing.
        LetoileSwitch letoileSwitchForConnectionCheck = letoileSwitchesBLEManager.getLetoileSwitchForConnectionCheck(macId);
        if(letoileSwitchForConnectionCheck != null) {
            LetoileSwitchManager manager = letoileSwitchForConnectionCheck.getManager();
            if(manager != null && !manager.isConnected()){
                connectToPlate(macId);
            }
        }
    }

    public void sendWriteCmd(String cmd,String macId) {
        lastCmd=cmd;

       // Hands this presenter to the manager for macId as its callback target before the write.
       if(letoileSwitchesBLEManager.updateContext(macId, this))
            isCallbackSet = true;

        LetoileSwitch letoileSwitch = letoileSwitchesBLEManager.getLetoileSwitch(macId);
        if(letoileSwitch != null){

               // Nothing is sent when no switch is registered for macId.
               letoileSwitch.getManager().sendData(cmd);
        }

    }


    /**
     * Get the position of a particular button out of six buttons
     */
    private int getButtonPostion(String configChar, String output, String other) {
        int occurance = 0;
        int index = 0;
        int buttonIndex = 0;
        // The second character of other is the symbol searched for, so other needs at least two
        // characters.
        String symbol = other.substring(1, 2);
        // Counts how many times symbol occurs in output.
        while (index != -1) {
            index = output.indexOf(symbol, index);
            if (index != -1) {
                occurance++;
                index += symbol.length();
            }
        }

        // With exactly one match, that match's index is the answer. Zero or several matches go to
        // compareConfigAndOutPut, which returns 0 when nothing matches. Example: other "A2" and
        // output "0200" give a single match at index 1, so the result is 1.
        if (occurance == 1) {
            index = output.indexOf(symbol);
            while (index >= 0) {
                char n = output.charAt(index);
                String chValue = Character.toString(n);
                if (chValue.equals(symbol)) {
                    Log.d("index", index+"-"+chValue);
                    buttonIndex = index;
                }
                index = output.indexOf(symbol, index + 1);
            }
        }else {
            buttonIndex= compareConfigAndOutPut(symbol, output, configChar);
        }

        return buttonIndex;
    }


    /**
     * Returns the last index where output holds symbol and configChar holds '1' at the same
     * index, or 0 if none. Example: symbol "3", output "3130", configChar "0010" gives matches 0
     * and 2, and only index 2 has '1', so the result is 2. configChar must reach every match index
     * or charAt throws.
     */
    private int compareConfigAndOutPut(String symbol, String output, String configChar) {
        int buttonIndex = 0;
        String configValue = "1";
        int index = output.indexOf(symbol);
        while (index >= 0) {

            char n = configChar.charAt(index);
            String chValue = Character.toString(n);
            if (chValue.equals(configValue)) {
                Log.d("index", index+"-"+chValue);
                buttonIndex = index;
            }
            index = output.indexOf(symbol, index + 1);
        }

        return buttonIndex;
    }

    private void connectToPlate(String macId) {
        // Reconnects only when the manager was added for macId. A false return skips the connect.
        if(letoileSwitchesBLEManager.addLetoileManagerToDevice(macId, activity.getApplication(), this)){
            LetoileSwitch letoileSwitch = letoileSwitchesBLEManager.getLetoileSwitch(macId);
            if(letoileSwitch != null)
                reconnect(letoileSwitch.getDevice(), letoileSwitch.getManager());
        }
    }

    /**
     * pos is 1-based into key. Example: key "ABC", pos 2 puts 'B' at index 1 of baseCommand, then
     * the checksum is rebuilt. baseCommand needs at least two characters. A null key sends nothing
     * to the view.
     */
    public void prepareCommand(int pos, String macId, String key, String baseCommand) {
        String replaceChar = null;
        if (key != null) {
            replaceChar = String.valueOf(key.charAt(pos-1));
            StringBuilder sb = new StringBuilder(baseCommand);
            sb.setCharAt(1, replaceChar.charAt(0));
            String modifiedCommand = Utilities.createCheckSumForNightHelp(sb.toString());
            otherSettingsView.getPreparedCommand(modifiedCommand);
        }

    }

    public void reconnect(BluetoothDevice bluetoothDevice, LetoileSwitchManager manager) {

        if (bluetoothDevice != null) {
            // Queues a connect with up to 3 retries 500 ms apart, a direct connection rather than
            // auto-connect, and a 10 second timeout. A null device queues nothing, but a non-null
            // device needs a non-null manager.
            manager.connect(bluetoothDevice)
                    .retry(3, 500)
                    .useAutoConnect(false)
                    .timeout(10000)
                    .enqueue();
        }

    }

    /**
     * These interface callbacks do nothing. Of the callbacks below, only
     * onNotificationDataRecieved drives the view.
     */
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
        String macId=device.getAddress();
        // Frames are handled as hex text. The first two hex digits pick the frame type and are
        // compared in lower case, so "D2" and "d2" both match. An empty data array makes substring
        // throw.
        String response = BLECommand.bytesToHex(data);
        Log.d("response12345", response);

        switch (response.substring(0, 2).toLowerCase()) {
            case "82":
                // A frame that fails the checksum leaves the earlier value in place. Any other
                // frame type passes through the switch without changing a field.
                if (Utilities.matchChequeSum(response)) {
                    config = Utilities.trimPlateResponse(response);
                }

                break;
            case "22":
                if (Utilities.matchChequeSum(response)) {
                    output = Utilities.trimPlateResponse(response);
                }

                break;
            case "d2":
                if (Utilities.matchChequeSum(response)) {
                    other = Utilities.trimPlateResponse(response);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }
                break;
        }


        Log.d("dataaConfig", config + "-" + other + "-" + output);
        SharedPreferencesManager sharM = SharedPreferencesManager.getInstance(activity);
        // When the "switchLogging" preference is "true", the three current values are written to a
        // log file on every notification, whatever its frame type.
        if (sharM.getPreferenceValueString("switchLogging").equals("true")) {
            String content = "config_" + config + " other_" + other + " output_" + output;
            FileUtils.generateFileOnMemory(activity, Utilities.logFileName(), content);
        }


        // Reports only after all three frame types have arrived at least once. The view gets a
        // 1-based position, so index 1 becomes 2.
        if (config != null) {
            if (output != null) {
                if (other != null) {
                    int pos = getButtonPostion(config, output, other);
                    otherSettingsView.getResponse(config, output, other, pos + 1);
                }
            }
        }


    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {

    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {
    }

}
