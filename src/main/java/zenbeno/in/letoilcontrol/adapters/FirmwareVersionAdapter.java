/*
 * Shows a single row that, when tapped, writes a fixed command to the plate's BLE switch and shows
 * the firmware details that come back in a dialog. Writes go through a LetoileSwitchesBLEManager.
 * Before each write, the adapter registers itself with the manager as the callback for the plate's
 * address, so replies reach onNotificationDataRecieved. Replies whose first two hex characters are
 * 62 are decoded in prepareVersionInfo into software, hardware and BLE lines. The dialog is then
 * built through runOnUiThread, on the UI thread, whichever thread delivered the notification.
 */
package zenbeno.in.letoilcontrol.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenbeno.in.letoilcontrol.ble2.BLECommand;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitch;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchManagerCallbacks;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchesBLEManager;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.utils.dialogue.FirmwareVersionDialogBuilder;
import zenbeno.in.letoilcontrol.model.PlateDetail;

import in.letoile.myletoile.R;

import java.util.ArrayList;

public class FirmwareVersionAdapter extends RecyclerView.Adapter<FirmwareVersionAdapter.FirmWareVersionViewHolder>
        implements LetoileSwitchManagerCallbacks {
    private PlateDetail plateDetail;
    private Activity activity;
    private final LetoileSwitchesBLEManager mngr;

    private Dialog firmwareVersionDialog;
    private boolean isCallbackSet = false;
    private FirmwareVersionDialogBuilder firmwareVersionDialogBuilder;
    String lastCmd;

    public FirmwareVersionAdapter(Activity activity,
                                  PlateDetail plateDetail) {
        this.activity = activity;
        this.plateDetail = plateDetail;

        mngr = LetoileSwitchesBLEManager.newInstance();
    }

    @Override
    public FirmwareVersionAdapter.FirmWareVersionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.firmaware_version_adapter, parent, false);

        return new FirmWareVersionViewHolder(view);

    }

    @Override
    public void onBindViewHolder(FirmWareVersionViewHolder holder, final int position) {
        // Every tap sends the same command to the plate's MAC address. The position is not used
        // because there is only one row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendWriteCmd("62006203", plateDetail.getMacId());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always one row, since the adapter holds no list.
        return 1;
    }

    /**
     * The connection-state callbacks have empty bodies; only notification data is acted on.
     */
    @Override
    public void onDeviceConnecting(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onBondingFailed(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onServicesDiscovered(BluetoothDevice bluetoothDevice, boolean b) {

    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onDeviceReady(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onBondingRequired(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onBonded(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onError(BluetoothDevice bluetoothDevice, String s, int i) {

    }

    @Override
    public void onNotificationDataRecieved(BluetoothDevice bluetoothDevice, byte[] bytes) {
        String plate = bluetoothDevice.getAddress();
        String response = BLECommand.bytesToHex(bytes);
        Log.d("responseFromBle", response);
        // Takes the first two characters of the hex string as the command type, lowercased so
        // either letter case matches. A hex string shorter than two characters throws here.
        String commandType = response.substring(0, 2).toLowerCase();

        // Only type 62 is handled, and any other type passes through the switch untouched.
        switch (commandType) {
            case "62":
                prepareVersionInfo(response);
                break;
        }
    }

    public class FirmWareVersionViewHolder extends RecyclerView.ViewHolder {
        TextView textTestTitle;
        TextView textTextDetails;
        TextView textStepNumber;

        public FirmWareVersionViewHolder(View itemView) {
            super(itemView);
            textTestTitle = itemView.findViewById(R.id.textTestTitle);
            textTextDetails = itemView.findViewById(R.id.textTestDetail);
            textStepNumber = itemView.findViewById(R.id.textStepNumber);
        }
    }

    public void sendWriteCmd(String cmd, String plate) {
        lastCmd = cmd;
        if (cmd != null) {
            // Registers this adapter with the manager for the plate's address before sending. The
            // return value tells whether a new connection was requested.
            boolean isNewConnectionRequest = mngr.updateContext(plate, this);

            if (isNewConnectionRequest) {
                isCallbackSet = true;
            }

            LetoileSwitch letoileSwitch = mngr.getLetoileSwitch(plate);
            // If the manager has no switch for that address, nothing is written and no dialog
            // appears.
            if (letoileSwitch != null) {
                letoileSwitch.getManager().sendData(cmd);
            }

        }
    }

    public void prepareVersionInfo(String response) {


        ArrayList<String> receivedBytes = Utilities.setFirmwareVersion(response.trim());

        //S/W - x.x.x.x
        String resultsInfo = "S/W - " + Utilities.hexToDecimal(receivedBytes.get(0)) + "." +
                Utilities.hexToDecimal(receivedBytes.get(1)) + "." +
                Utilities.hexToDecimal(receivedBytes.get(2)) + "." +
                Utilities.hexToDecimal(receivedBytes.get(3));

        //H/W - x.x
        resultsInfo = resultsInfo + "\nH/W - " + Utilities.hexToDecimal(receivedBytes.get(4)) + "." +
                Utilities.hexToDecimal(receivedBytes.get(5)) + Utilities.hexToDecimal(receivedBytes.get(6));

        //BLE - SR
        resultsInfo = resultsInfo + "\nBLE - " + ((Utilities.hexToDecimal(receivedBytes.get(7)) == 0) ? "SR" : "LR");
        final String finalVersionDetails = resultsInfo;

        // A new builder and dialog are made for every reply. The close listener is attached after
        // the dialog is shown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                firmwareVersionDialogBuilder = new FirmwareVersionDialogBuilder(activity, finalVersionDetails);
                firmwareVersionDialog = firmwareVersionDialogBuilder.createDialog();
                firmwareVersionDialog.show();
                firmwareVersionDialogBuilder.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        firmwareVersionDialog.dismiss();
                    }
                });
            }
        });
    }
}
