/*
 * Lists the user's plates in a RecyclerView and decides what a tap on a plate does. A tapped plate
 * that BleApp's server-detail map already holds in Server or Client mode opens
 * OperatePlateActivity at once; any other plate goes to a BLE connection check through
 * checkConnection or to DemoHomePresenter.getServerData. The adapter is also the callback target
 * for the BLE switch managers it creates and for ServerVerification. Connection results therefore
 * arrive in onDeviceReady, onDeviceDisconnected and serverVerificationResponse, which record the
 * plate's mode, hand it to BleApp and open the plate. Three fields tie these paths together:
 * platesHolder maps a plate id to its row, platesInConnectionFlow holds the ids of taps not yet
 * resolved, and hashMap collects PlateServerDetails per plate id. One info dialog shared by all
 * rows renames a plate, clears its stored MAC, toggles auto-connect, the BLE connection and file
 * logging, and uploads the log files.
 */
package zenbeno.in.letoilcontrol.adapters;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.ble2.Peripheral;
import zenbeno.in.letoilcontrol.ble2.UUIDHelper;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitch;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchManager;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchManagerCallbacks;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchesBLEManager;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.common.utils.dialogue.CustomDialogBuilder;
import zenbeno.in.letoilcontrol.common.utils.dialogue.DeleteConfirmationDialogBuilder;
import zenbeno.in.letoilcontrol.common.utils.dialogue.NotConnectedDialogBuilder;
import zenbeno.in.letoilcontrol.common.utils.dialogue.SwitchInfoDialogBuilder;
import zenbeno.in.letoilcontrol.db.PlateHelper;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.model.PlateServerDetails;
import zenbeno.in.letoilcontrol.net.UploadLogFileApi;
import zenbeno.in.letoilcontrol.plate.ServerVerification;
import zenbeno.in.letoilcontrol.plate.ServerVerificationCallback;
import zenbeno.in.letoilcontrol.storage.FileUtils;
import zenbeno.in.letoilcontrol.ui.demohome.DemoHomePresenter;
import zenbeno.in.letoilcontrol.ui.demohome.StoreServerSataObj;
import zenbeno.in.letoilcontrol.ui.operate_plate.OperatePlateActivity;

import in.letoile.myletoile.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import no.nordicsemi.android.ble.utils.ParserUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The adapter registers itself as the LetoileSwitchManagerCallbacks in connectBle and as the
 * ServerVerificationCallback in verifyPlateServer. Its row views are therefore changed from those
 * callbacks as well as from binding, and each such change goes through runOnUiThread on the
 * context cast to Activity.
 */
public class PlatesAdapter extends RecyclerView.Adapter<PlatesAdapter.PlatesAdapterViewHolder>
        implements LetoileSwitchManagerCallbacks, ServerVerificationCallback{
    /**
     * Holds the same list object the caller passed in, not a copy, so the caller's removals and
     * additions are what getItemCount and the two lookup helpers see. Lookups by id or MAC scan it
     * from the start and return the first match.
     */
    public ArrayList<PlateDetail> infoList;

    /**
     * Holds one LetoileSwitch per MAC address. connectBle adds entries, onDeviceDisconnected
     * removes them, and sendWriteCmd, disconnectBle and checkConnection only read them.
     */
    private final LetoileSwitchesBLEManager follmeSwitchesBLEManager;
    //for AlertDialog
    private Dialog switchInfoDialog;
    /**
     * Built once in the constructor and reused for every plate; its message text is rewritten in
     * getServerData just before it is shown.
     */
    private Dialog notConnectedDialog;
    /**
     * Also shared by all rows. Which plate it deletes is decided by PlateIdForDelete, not by the
     * row whose listener was installed last.
     */
    private Dialog deleteDialog;
    private PlateServerDetails plateServerDetails;
    /**
     * Collects the mode record of every plate the adapter has resolved, keyed by plate id. The
     * whole map is handed to BleApp after each put, so a later record for the same plate replaces
     * the earlier one, for example Client after Server.
     */
    private HashMap<String, PlateServerDetails> hashMap;
    private PlateHelper plateHelper;
    private final Context context;
    private final Application application;
    private DemoHomePresenter homePresenter;
    private boolean status = false , notConnectedStatus;
    private ParcelUuid mUuid;
    /**
     * Stays null until the first tap or callback assigns it, so the connection-label block in
     * onBindViewHolder is skipped on the first bind of the list.
     */
    private BleApp bleApp;
    /**
     * Position of the most recently tapped plate; onBindViewHolder saves the holder bound at this
     * position into plateHolder.
     */
    private int selectedPos = 0;
    private PlatesAdapterViewHolder plateHolder;
    private String ClientStatus = "";
    /**
     * Set when a row's delete icon is tapped and reset to empty by the delete dialog's dismiss
     * listener. An empty value makes the Yes button only close the dialog.
     */
    private String PlateIdForDelete = "";
    /**
     * Plate ids whose tap started a connection attempt that has not finished.
     * handlePlateDisconnection uses membership to decide between falling back to server data, for
     * a failed attempt, and disconnecting the server, for a plate that was connected.
     */
    private ArrayList<String> platesInConnectionFlow;

    /**
     * Maps each plate id to the holder last bound for it, so BLE and server callbacks that only
     * know a plate id or MAC can update the right row.
     */
    private HashMap<String, PlatesAdapterViewHolder> platesHolder;

    /**
     * Confirmation shown after the Reset action in the info dialog clears a plate's MAC.
     */
    private final Dialog dialogBluetoothReset;
    private CustomDialogBuilder customDialogBuilder;

    private SwitchInfoDialogBuilder switchInfoDialogBuilder;
    private NotConnectedDialogBuilder notConnectedDialogBuilder;
    private DeleteConfirmationDialogBuilder deleteConfirmationDialogBuilder;
    /**
     * Holds the string flag switchLogging ("true" or "false", empty when never set), the stored
     * mobile number used as user id, and an int per plate id read through getInt.
     */
    private SharedPreferencesManager sharedM;

    /**
     * The context must be an Activity: every UI update, the presenter calls and
     * OperatePlateActivity start cast it to Activity. All dialogs are created here once and shared
     * by every row.
     */
    public PlatesAdapter(ArrayList<PlateDetail> iPList, Context context, DemoHomePresenter homePresenter, Application application) {
        this.context = context;
        this.application = application;
        infoList = iPList;

        //for Switch info popup
        switchInfoDialogBuilder = new SwitchInfoDialogBuilder(context);
        switchInfoDialog = switchInfoDialogBuilder.createDialog();

        // Not connected Server
        notConnectedDialogBuilder = new NotConnectedDialogBuilder(context);
        notConnectedDialog = notConnectedDialogBuilder.createDialog();

        // delete
        deleteConfirmationDialogBuilder = new DeleteConfirmationDialogBuilder(context);
        deleteDialog = deleteConfirmationDialogBuilder.createDialog();

        //dialogBRest
        customDialogBuilder = new CustomDialogBuilder(context, "Bluetooth Settings Succesfully Reset", "");
        dialogBluetoothReset = customDialogBuilder.createDialog();


        // for shared preference
        sharedM = SharedPreferencesManager.getInstance(context);

        //for SQlit Storage
        plateHelper = PlateHelper.getInstance(context);

        plateServerDetails = new PlateServerDetails();
        hashMap = new HashMap<String, PlateServerDetails>();
        this.homePresenter = homePresenter;

        mUuid = new ParcelUuid(UUIDHelper.uuidFromString("FFE0"));

        // The connectBle, disconnectBle, sendWriteCmd and checkConnection calls all go through
        // this one instance for the adapter's lifetime.
        follmeSwitchesBLEManager = LetoileSwitchesBLEManager.newInstance();
        platesInConnectionFlow = new ArrayList<>();

        platesHolder = new HashMap<>();



    }

    @Override
    public PlatesAdapterViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_demo_plates, parent, false);
        return new PlatesAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlatesAdapterViewHolder holder, final int position) {
        // Records the holder of the last tapped position in plateHolder. On the first bind
        // selectedPos is 0, so the first row's holder is recorded.
        if(position == selectedPos){
            PlateDetail clickedDataItem = infoList.get(position);
            plateHolder = holder;
            Log.d("plateHolder",plateHolder.toString());

        }

        Log.d("Position", position+"");
       final PlateDetail plateDetailCurrent = infoList.get(position);
        String plateId = plateDetailCurrent.getPlateId();
        // Refreshed on every bind, so a callback that looks up a plate id finds the holder
        // currently showing that plate.
        platesHolder.put(plateId, holder);

        // When this per-plate int is 1 and the thumbnail file exists, only the image is set. In
        // every other case frameExperience is made visible as well.
        int plateFlag = sharedM.getInt(plateDetailCurrent.getPlateId());

        // Loading the thumb nail from local
        final File storageFile = new File(plateDetailCurrent.getLocalThumbPath());
        if (storageFile.exists() && plateFlag == 1){
            Bitmap bitmap = BitmapFactory.decodeFile(storageFile.getAbsolutePath());
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    holder.imageViewPlate.setImageBitmap(bitmap);
                }
            });
        }else {
            // BitmapFactory.decodeFile returns null for a missing or unreadable file, so in that
            // case the image view is cleared rather than left with an earlier picture.
            final Bitmap bitmap = BitmapFactory.decodeFile(storageFile.getAbsolutePath());
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    holder.imageViewPlate.setImageBitmap(bitmap);
                    holder.frameExperience.setVisibility(View.VISIBLE);
                }
            });
        }

        // imageViewPlate  click listener
        holder.imageViewPlate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Showing progress bar after clicking on the plate
                final String plateId = plateDetailCurrent.getPlateId();
                // Looks the holder up by plate id instead of using the captured holder, so the
                // progress overlay goes on whichever row is registered for the plate now.
                final PlatesAdapterViewHolder holderNew = platesHolder.get(plateId);


                if (holderNew != null){
                    // Setting width and height for holderNew.frameProgress to holderNew.imageViewPlate
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("UIDebug", "Height ==> " + holderNew.imageViewPlate.getHeight() + " for plate " + plateId);
                            try {
                                // Sizes the progress frame to the plate image so it covers it
                                // exactly. If the catch runs, it only logs, and the frame is still
                                // shown at its previous size.
                                holderNew.frameProgress.setLayoutParams(new RelativeLayout.LayoutParams(holderNew.imageViewPlate.getWidth(), holderNew.imageViewPlate.getHeight()));
                            } catch (ClassCastException e) {
                                Log.w("UIError", "Unable set Width & Height for frameLayout");
                            }

                            holderNew.frameProgress.setVisibility(View.VISIBLE);
                        }
                    });
                }

                // Freq updates toggle
                boolean isFreqUpdatesToggle = Peripheral.BLE_CONNECTED_STATE;

                // For Progress Bar
                selectedPos = position;

                PlateDetail clickedDataItem = infoList.get(position);
                // Every branch below that finishes synchronously removes this id again. The
                // checkConnection and getServerData paths leave it in place until a BLE or server
                // callback resolves the attempt. A second tap before that adds no second entry,
                // which that one removal would leave behind.
                if (!platesInConnectionFlow.contains(clickedDataItem.getPlateId())) {
                    platesInConnectionFlow.add(clickedDataItem.getPlateId());
                }

                plateHolder = holder;

                // BleApp.newInstance() is called again on each tap, and its
                // getHashMapServerDetails result is what decides between the open-now and
                // connect-first paths.
                bleApp = BleApp.newInstance();
                HashMap<String, PlateServerDetails> serverDetailsMap = bleApp.getHashMapServerDetails();

                // Level 1 check - If server details are present
                if (serverDetailsMap != null) {
                    String clickedPlateId = clickedDataItem.getPlateId();
                    PlateServerDetails serverDetails = serverDetailsMap.get(clickedPlateId); // Getting the server obj out of serverDetailsMap

                    // Level 2 check - If The clicked plate has no server details
                    if (serverDetails == null) {
                        if (holderNew != null) {
                            holderNew.txtViewConnected.setText("Not Connected");
                            holderNew.imgViewConnected.setVisibility(View.INVISIBLE);
                        }
                        // Dont have plateserver detail
                        String mac_id = clickedDataItem.getMacId();
                        // A plate with an empty MAC has no address for a BLE check, so its lookup
                        // goes to the presenter's server-data path; a plate with a MAC goes
                        // through checkConnection first.
                        boolean isEmpty = mac_id.isEmpty();
                        if (!isEmpty) {
                            checkConnection(clickedDataItem.getMacId());
                        } else {

                            homePresenter.getServerData(clickedDataItem, (Activity) context);
                        }

                        // Level 2 Else condition - If The clicked plate has server details
                    } else {

                        // Level 3 check - If The clicked plate is in server mode
                        if (serverDetails.getMode().equals("Server")) {

                            // Level 4 check - If The user's mobile has bluetooth enabled
                            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                                // If user's mobile has bluetooth enabled and the clicked server plate is in server mode

                                if (holderNew != null) {
                                    // The Server branch needs no further callback, so the progress
                                    // overlay and the pending-tap entry are both cleared before
                                    // the plate opens.
                                    holderNew.frameProgress.setVisibility(View.INVISIBLE);
                                }
                                platesInConnectionFlow.remove(clickedDataItem.getPlateId());
                                Log.d("openPlateToOperate", "openPlateToOperate5 " + serverDetails.getPlateId() );
                                holderNew.imgViewConnected.setVisibility(View.VISIBLE);
                                // The label reads "Server" when BleApp reports an internet
                                // connection and "Connected" when it does not; the same rule is
                                // used when a connected row is rebound.
                                if (BleApp.checkInternetConnection(context)) {
                                    holderNew.txtViewConnected.setText("Server");
                                } else {
                                    holderNew.txtViewConnected.setText("Connected");
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("mode", serverDetails.getMode());
                                bundle.putString("plate", clickedDataItem.getPlateId());
                                BleApp.mFirebaseAnalytics.logEvent("modeOfPlate", bundle);

                                // The mode line is appended to the file named by
                                // Utilities.logFileName() only while the logging switch is stored
                                // as the string "true".
                                if (sharedM.getPreferenceValueString("switchLogging").equals("true")) {
                                    Calendar cal = Calendar.getInstance();
                                    FileUtils.generateFileOnMemory(context, Utilities.logFileName(), "modeOfPlate_" + serverDetails.getMode() + "--" + clickedDataItem.getPlateId() + " | " + cal.getTime());

                                }
                                openPlateToOperate(clickedDataItem);

                                // Level 4 Else condition - If The user's mobile has Bluetooth disabled
                            } else {
                                // If user's mobile has bluetooth disabled
                                if (holderNew != null) {
                                    holderNew.txtViewConnected.setText("Not Connected");
                                    holderNew.imgViewConnected.setVisibility(View.INVISIBLE);
                                    holderNew.frameProgress.setVisibility(View.INVISIBLE);
                                }

                                platesInConnectionFlow.remove(clickedDataItem.getPlateId());
                                // With Bluetooth off, the plate's server role is given up through
                                // BleApp instead of opening the plate, and the row is reset to
                                // "Not Connected".
                                bleApp.disconnectServer(clickedDataItem, (Activity) context, sharedM);

                                Toast.makeText(context, "Turn on Bluetooth", Toast.LENGTH_SHORT).show();
                            }

                            // Level 3 Else condition - If The clicked plate is not in server mode
                        } else {
                            // The clicked plate is in client mode. Do Observe plate when plate is clicked
                            bleApp.observeServer(clickedDataItem, (Activity) context, sharedM);// Setting the mode as client
                            // Any mode other than exactly "Server" lands here and is treated as a
                            // client. The roll is set before the label is written, so the row
                            // shows "Client".
                            clickedDataItem.setRoll("Client");

                            if (holderNew != null) {
                                holderNew.frameProgress.setVisibility(View.INVISIBLE);
                                holderNew.txtViewConnected.setText(clickedDataItem.getRoll());
                                holderNew.imgViewConnected.setVisibility(View.VISIBLE);
                            }

                            platesInConnectionFlow.remove(clickedDataItem.getPlateId());

                            // Firebase analytics for client mode
                            Bundle bundle = new Bundle();
                            bundle.putString("mode", serverDetails.getMode());
                            bundle.putString("plate", clickedDataItem.getPlateId());
                            BleApp.mFirebaseAnalytics.logEvent("modeOfPlate", bundle);

                            // Log file for client mode with (date & time stamp)
                            if (sharedM.getPreferenceValueString("switchLogging").equals("true")) {
                                Calendar cal = Calendar.getInstance();
                                FileUtils.generateFileOnMemory(context, Utilities.logFileName(), "modeOfPlate_" + serverDetails.getMode() + "--" + clickedDataItem.getPlateId() + " | " + cal.getTime());
                            }

                            openPlateToOperate(clickedDataItem);
                            Log.d("openPlateToOperate", "openPlateToOperate6");
                        }
                    }

                    // Level 1 Else condition - If no server details are present
                } else {
                    String mac_id = clickedDataItem.getMacId();
                    boolean isEmpty  = mac_id.isEmpty();
                    if (!isEmpty) {
                        checkConnection(clickedDataItem.getMacId());
                    } else {
                        homePresenter.getServerData(clickedDataItem, (Activity) context);
                    }
                }
            }
        });
        // The flag is set by the not-connected path in getServerData and by a verified server; the
        // next bind of any row logs it and clears it.
        if (notConnectedStatus) {
            Log.d("notConnectedStatus", notConnectedStatus + "");
            notConnectedStatus = false;
        }

        // For SwitchInfo Icon Click
        holder.imgViewSwitchInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the info icon also moves selectedPos, so the next bind records this row
                // as plateHolder.
                selectedPos = position;
                PlateDetail clickedDataItem = infoList.get(position);

                    // Show switch info dialog
                    switchInfoDialog.show();

                // For FireBase Analytics
                Bundle bundle = new Bundle();
                bundle.putString("plate_id", clickedDataItem.getPlateId().toString());
                // The user id sent to analytics is the stored mobile number with its first three
                // characters removed, so the stored value must be at least three characters long.
                bundle.putString("user_id", sharedM.getPreferenceValueString("mobileNo").substring(3));
                BleApp.mFirebaseAnalytics.logEvent("info_circle_click", bundle);


                    // The dialog is shared, so its fields and listeners are refilled from the
                    // tapped plate each time it opens; the listener set below replaces the one
                    // from any earlier opening.
                    switchInfoDialogBuilder.editTxtPlateId.setText("" + clickedDataItem.getPlateId());

                    switchInfoDialogBuilder.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Based on which button is clicked
                            switch (v.getId()) {

                                // Saving writes the new name both to the stored record and to the
                                // list item, then rebinds all rows so the row caption shows it.
                                case R.id.buttonSave: {//save
                                    String _plateId = clickedDataItem.getPlateId();

                                    //get the item which we want to edit name
                                    PlateDetail plateSelectedToModifySwitchName = plateHelper.getPlateDetail(_plateId);

                                    // Changed the plate name
                                    plateSelectedToModifySwitchName.setPlateName(switchInfoDialogBuilder.edittxtSwitchName.getText().toString());

                                    //save the item in database
                                    plateHelper.insertOrUpdate(plateSelectedToModifySwitchName);

                                    clickedDataItem.setPlateName(switchInfoDialogBuilder.edittxtSwitchName.getText().toString());

                                    switchInfoDialog.dismiss();

                                    Bundle bundle = new Bundle();
                                    bundle.putString("plate_id", clickedDataItem.getPlateId().toString());
                                    bundle.putString("user_id", sharedM.getPreferenceValueString("mobileNo").substring(3));
                                    BleApp.mFirebaseAnalytics.logEvent("info_button_save_name_change", bundle);

                                    notifyDataSetChanged();
                                }
                                break;
                                // Reset clears the MAC of the stored record only. The plate's
                                // later lookups take the server-data path instead of BLE once it
                                // is reloaded with the empty MAC.
                                case R.id.textViewReset: {

                                    String _plateId = clickedDataItem.getPlateId();

                                    //get the plate which has given by plate ID
                                    PlateDetail resetSelectedPlate = plateHelper.getPlateDetail(_plateId);

                                    // Set as empty
                                    resetSelectedPlate.setMacId("");

                                    //save the item in database
                                    plateHelper.insertOrUpdate(resetSelectedPlate);

                                    // Firebase analytics
                                    Bundle bundle = new Bundle();
                                    bundle.putString("plate_id", clickedDataItem.getPlateId().toString());
                                    bundle.putString("user_id", sharedM.getPreferenceValueString("mobileNo").substring(3));
                                    BleApp.mFirebaseAnalytics.logEvent("info_bluetooth_setting_reset", bundle);

                                    switchInfoDialog.dismiss();
                                    dialogBluetoothReset.show();

                                    // The OK listener is installed after the reset dialog is
                                    // shown; it closes the dialog and rebinds the rows.
                                    customDialogBuilder.setListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.txtViewOk:
                                                    dialogBluetoothReset.dismiss();
                                                    notifyDataSetChanged();
                                                    break;
                                            }
                                        }
                                    });
                                }
                                break;
                                // OK in the info dialog closes it without saving the name field.
                                case R.id.txtViewOk:
                                    switchInfoDialog.dismiss();
                                    break;
                            }
                        }
                    });

                    // Owner and name fields come from the list item, while the auto-connect value
                    // below is read from the stored record.
                    switchInfoDialogBuilder.editTxtPlateOwner.setText(clickedDataItem.getUserId());

                    switchInfoDialogBuilder.edittxtSwitchName.setText(clickedDataItem.getPlateName());

                    // The connection switch is set from the list item's connected status. Its
                    // listener ignores changes not made by touch, so this setChecked starts no
                    // connection.
                    if (clickedDataItem.isConnectedStatus()) {
                        switchInfoDialogBuilder.switchConnection.setChecked(true);
                    } else {
                        switchInfoDialogBuilder.switchConnection.setChecked(false);
                    }

                    final PlateDetail plateDetailCurrentInternal = plateHelper.getPlateDetail(clickedDataItem.getPlateId());

                    // Shows the stored value. The previous opening's listener goes first, as
                    // setChecked would otherwise store this value for that plate.
                    switchInfoDialogBuilder.switchAutoConnect.setOnCheckedChangeListener(null);
                    // Only a stored value of exactly 1 shows auto-connect as on; any other value
                    // shows it off.
                    if (plateDetailCurrentInternal.getAutoConnect() == 1) {
                        switchInfoDialogBuilder.switchAutoConnect.setChecked(true);
                    } else {
                        switchInfoDialogBuilder.switchAutoConnect.setChecked(false);
                    }


                    // Each toggle logs an analytics event and writes 1 or 0 to the stored record
                    // by re-reading it, so other fields saved since the dialog opened are kept.
                    switchInfoDialogBuilder.switchAutoConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {

                                // Firebase
                                Bundle bundle = new Bundle();
                                bundle.putString("plate_id", plateDetailCurrentInternal.getPlateId());
                                bundle.putString("user_id", sharedM.getPreferenceValueString("mobileNo").substring(3));
                                BleApp.mFirebaseAnalytics.logEvent("info_switch_auto_connect", bundle);

                                selectedPos = position;
                                //get the plate which has given by plate ID
                                PlateDetail resetSelectedPlate = plateHelper.getPlateDetail(plateDetailCurrentInternal.getPlateId());

                                // Set auto connect
                                resetSelectedPlate.setAutoConnect(1);
                                //save the item in database
                                plateHelper.insertOrUpdate(resetSelectedPlate);

                            } else {

                                // Firebase
                                Bundle bundle = new Bundle();
                                bundle.putString("plate_id", plateDetailCurrentInternal.getPlateId().toString());
                                bundle.putString("user_id", sharedM.getPreferenceValueString("mobileNo").substring(3));
                                BleApp.mFirebaseAnalytics.logEvent("info_switch_auto_connect", bundle);

                                // This branch reads the plate through the bound position rather
                                // than plateDetailCurrentInternal; both name the plate the dialog
                                // was opened for.
                                PlateDetail clickedDataItem = infoList.get(position);
                                PlateDetail resetSelectedPlate = plateHelper.getPlateDetail(clickedDataItem.getPlateId());

                                // Clear auto connect
                                resetSelectedPlate.setAutoConnect(0);
                                //save the item in database
                                plateHelper.insertOrUpdate(resetSelectedPlate);
                            }
                        }
                    });

                    switchInfoDialogBuilder.switchConnection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {

                                // isPressed is true only while the user is touching the switch, so
                                // changes made by setChecked when the dialog is refilled do not
                                // connect or disconnect.
                                if (switchInfoDialogBuilder.switchConnection.isPressed()) {

                                    // Firebase
                                    Bundle bundle = new Bundle();
                                    bundle.putString("plate_id", clickedDataItem.getPlateId().toString());
                                    bundle.putString("user_id", sharedM.getPreferenceValueString("mobileNo").substring(3));
                                    BleApp.mFirebaseAnalytics.logEvent("info_switch_connection", bundle);

                                    String mac_id = clickedDataItem.getMacId();
                                    boolean isEmpty = mac_id.isEmpty();
                                    if (!isEmpty) {
                                        connectBle(clickedDataItem.getMacId());
                                        // Connected status is set as soon as the connection
                                        // request is queued, before any BLE callback confirms it.
                                        // A plate with no MAC is left unchanged.
                                        clickedDataItem.setConnectedStatus(true);
                                    }
                                }
                            } else {
                                if (switchInfoDialogBuilder.switchConnection.isPressed()) {


                                    // Firebase
                                    Bundle bundle = new Bundle();
                                    bundle.putString("plate_id", clickedDataItem.getPlateId().toString());
                                    bundle.putString("user_id", sharedM.getPreferenceValueString("mobileNo").substring(3));
                                    BleApp.mFirebaseAnalytics.logEvent("info_switch_connection", bundle);

                                    String mac_id = clickedDataItem.getMacId();
                                    boolean isEmpty = mac_id.isEmpty();
                                    if (!isEmpty) {
                                        disconnectBle(clickedDataItem.getMacId());
                                        // After a manual disconnect the row hides both the label
                                        // and the connected icon, not just resets the text.
                                        clickedDataItem.setConnectedStatus(false);
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                PlatesAdapterViewHolder holder = platesHolder.get(clickedDataItem.getPlateId());

                                                if (holder != null){
                                                    holder.txtViewConnected.setVisibility(View.INVISIBLE);
                                                    holder.imgViewConnected.setVisibility(View.INVISIBLE);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
            }
        });

        // For SwitchLogging
        final PlateDetail switchLogging_plateDetailCurrent = infoList.get(position);
        // Log file
        if (sharedM.getPreferenceValueString("switchLogging").equals("true") || sharedM.getPreferenceValueString("switchLogging").equals("")) {
            // Logging counts as on when the flag is "true" or has never been stored; in the second
            // case "true" is written, so the next check finds a stored value.
            switchInfoDialogBuilder.switchLogging.setChecked(true);
            sharedM.setPrefernceValueString("switchLogging", "true");
        }

        //For switch logging
        switchInfoDialogBuilder.switchLogging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This listener is replaced on every bind, so the plate id sent with the event is
                // that of the last row bound, not of the plate the dialog was opened for.
                if (isChecked) {

                    // Firebase
                    Bundle bundle = new Bundle();
                    bundle.putString("plate_id", switchLogging_plateDetailCurrent.getPlateId().toString());
                    bundle.putString("user_id", sharedM.getPreferenceValueString("mobileNo").substring(3));
                    BleApp.mFirebaseAnalytics.logEvent("info_switch_logging", bundle);

                    sharedM.setPrefernceValueString("switchLogging", "true");

                } else {

                    // Firebase
                    Bundle bundle = new Bundle();
                    bundle.putString("plate_id", switchLogging_plateDetailCurrent.getPlateId().toString());
                    bundle.putString("user_id", sharedM.getPreferenceValueString("mobileNo").substring(3));
                    BleApp.mFirebaseAnalytics.logEvent("info_switch_logging", bundle);

                    sharedM.setPrefernceValueString("switchLogging", "false");

                }
            }
        });



        // plate connection status
        if (plateDetailCurrent.isConnectedStatus()) {
            // Only connected plates get their label refreshed here. An unconnected plate keeps
            // whatever label an earlier tap or callback left on its row.
            status = true;
            PlatesAdapterViewHolder holderToUse = platesHolder.get(plateDetailCurrent.getPlateId());

            if (holderToUse == null){
                holderToUse = holder;
            }

            // The mode label needs both bleApp and an entry for this plate in its map; a connected
            // plate without an entry only gets its label made visible below.
            if (bleApp != null) {
                HashMap<String,PlateServerDetails> hash = bleApp.getHashMapServerDetails();
                if (hash != null) {
                    final PlateServerDetails hashmapValue = hash.get(plateDetailCurrent.getPlateId());
                    if (hashmapValue != null) {
                        final PlatesAdapterViewHolder holderToUse1 = holderToUse;

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A Client entry changes only the text, while a Server entry
                                    // also shows the connected icon; the roll on the list item is
                                    // set to match in both cases.
                                    if (hashmapValue.getMode().equals("Client")) {
                                        holderToUse1.txtViewConnected.setText("Client");
                                        plateDetailCurrent.setRoll("Client");
                                    } else if (hashmapValue.getMode().equals("Server")){
                                        if (BleApp.checkInternetConnection(context)) {
                                            holderToUse1.txtViewConnected.setText("Server");
                                        } else {
                                            holderToUse1.txtViewConnected.setText("Connected");
                                        }

                                        plateDetailCurrent.setRoll("Server");
                                        holderToUse1.imgViewConnected.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                    }
                }
            }

            Log.d("PlateDetailsServer", plateDetailCurrent.getPlateId());
            final PlatesAdapterViewHolder holderToUse1 = holderToUse;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    holderToUse1.txtViewConnected.setVisibility(View.VISIBLE);
                }
            });
            // A plate already connected has no pending tap, so any entry left in
            // platesInConnectionFlow is cleared here.
            platesInConnectionFlow.remove(plateDetailCurrent.getPlateId());

        } else {
            Log.d("PlateDetailsServerFalse", plateDetailCurrent.getPlateId());

            status = false;
        }




        // Installed again on every bind; the last listener wins, which is harmless because it acts
        // on PlateIdForDelete rather than on a captured plate.
        deleteConfirmationDialogBuilder.setListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.textViewYes: {
                        //Do Yes Action

                        Log.d("plateIdToDelete", PlateIdForDelete);
                        if (!PlateIdForDelete.equals("")) {
                            // The id is looked up in infoList at the time Yes is pressed, so a
                            // plate already removed from the list is skipped.
                            PlateDetail plateDetailToDelete = getPlateDetailById(PlateIdForDelete);
                            if (plateDetailToDelete != null) {
                                homePresenter.deleteScannedPlate(plateDetailToDelete);
                                notifyDataSetChanged();
                            }
                        }
                        // Dismissing runs the dismiss listener, which clears PlateIdForDelete; the
                        // id has already been used above, so this order matters.
                        deleteDialog.dismiss();
                    }
                    break;
                    case R.id.txtViewNo: {
                        //Do No Action
                        deleteDialog.dismiss();
                    }
                    break;
                }
            }
        });

        // OnDismiss - Delete Dialog
        deleteConfirmationDialogBuilder.setListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d("plateIdToDelete", "Delete Dialog dismissed");
                // Runs after Yes, No or a dismiss by back press or touch outside, so a stale id
                // never carries over to the next delete dialog.
                PlateIdForDelete = "";
            }
        });


        // Plate Activation Status
        String plateId2 = infoList.get(position).getPlateId();
        PlateDetail plateDetail = plateHelper.getPlateDetail(plateId2);
        int activationStatus = plateDetail.getActivationStatus();

        holder.imgViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is set right after show() in the same click handler, before either dialog
                // button can be pressed.
                deleteDialog.show();
                Log.d("plateIdToDelete0", plateDetailCurrent.getPlateId());
                PlateIdForDelete = plateDetailCurrent.getPlateId();
            }
        });
        holder.txtViewImageTxt.setText(plateDetailCurrent.getPlateName());



        // For log msg sent to server
        final PlateDetail sendLog_plateDetailCurrent = infoList.get(position);
        // For TxtViewLog

        if (switchInfoDialogBuilder.switchLogging.isChecked()) {
            // The send-log listener is attached only if the logging switch is on when a row is
            // bound, and it is replaced by each later bind.
            switchInfoDialogBuilder.txtViewSendLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Toast.makeText(context, "Sending Logs...", Toast.LENGTH_SHORT).show();
                    // Log files are read from the logs folder under the app's private files
                    // directory; every file found there is uploaded.
                    String log_file_path = context.getFilesDir() + "/logs";
                    Log.d("Files", "Path: " + log_file_path);

                    // Getting all the files & directory under it.
                    File directory = new File(log_file_path);
                    // listFiles() returns null when the logs folder does not exist, which is
                    // nothing to send, as an empty array is.
                    File[] files = directory.listFiles();
                    if (files == null) {
                        files = new File[0];
                    }

                    Log.d("Files", "Size: " + files.length);
                    if (files.length == 0) {
                        Toast.makeText(context, "Log files not available for upload", Toast.LENGTH_SHORT).show();
                    } else {

                        // Going through each of the log files and uploading them to server one by one.
                        for (int i = 0; i < files.length; i++) {
                            // current file name
                            String fileName = files[i].getName();
                            Log.d("Files", "FileName:" + fileName);

                            // The file named by Utilities.logFileName() is flagged false, which
                            // makes uploadLogFileToServer upload a copy of it instead of the file
                            // itself. Every other file is uploaded as it is.
                            boolean isLogToBeUploaded = !fileName.equals(Utilities.logFileName());
                            uploadLogFileToServer(files[i], isLogToBeUploaded);
                        }
                    }

                    // Firebase
                    Bundle bundle = new Bundle();
                    bundle.putString("plate_id", sendLog_plateDetailCurrent.getPlateId().toString());
                    bundle.putString("user_id", sharedM.getPreferenceValueString("mobileNo").substring(3));
                    BleApp.mFirebaseAnalytics.logEvent("info_send_log", bundle);

                    if (sharedM.getPreferenceValueString("switchLogging").equals("true")) {

                        // The send action itself is appended to the current log file after the
                        // uploads are queued, so it goes out with a later send.
                        FileUtils.generateFileOnMemory(context, Utilities.logFileName(), "info_send_log." + sendLog_plateDetailCurrent.getPlateId() + "--" + sendLog_plateDetailCurrent.getPlateId() + "--" + sharedM.getPreferenceValueString("mobileNo").substring(3));

                    }

                }
            });
        }
    }

    /**
     * Passes the PlateDetail as a Serializable extra under BundlePlateDetailObj;
     * OperatePlateActivity receives it through the intent. A null plate is ignored.
     */
    private void openPlateToOperate(PlateDetail clickedDataItem) {
        if (clickedDataItem != null) {
            Intent intent = new Intent(context, OperatePlateActivity.class);
            Bundle args = new Bundle();
            args.putSerializable("BundlePlateDetailObj", clickedDataItem);
            intent.putExtras(args);
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is never recycled to show a different
        // position, and platesHolder entries stay tied to one plate's row.
        return position;
    }

    /**
     * Views of one plate row; the listeners and contents are set in onBindViewHolder and the
     * visibility changes come from the callbacks.
     */
    public class PlatesAdapterViewHolder extends RecyclerView.ViewHolder {
        public TextView txtViewImageTxt;
        public ImageView imageViewPlate, imgViewSwitchInfo,imgViewConnected;
        private ImageView imageViewPlate1;
        private ImageView imgViewDelete;
        private RelativeLayout relativeLayoutImage;
        public TextView txtViewConnected;
        private FrameLayout frameExperience, frameProgress;

        public PlatesAdapterViewHolder(View v) {
            super(v);
            txtViewImageTxt = v.findViewById(R.id.txtViewImage);
            imageViewPlate = v.findViewById(R.id.imageViewPlate);
            imgViewSwitchInfo = v.findViewById(R.id.imgViewSwitchInfo);
            imageViewPlate1 = v.findViewById(R.id.imageViewPlate1);
            relativeLayoutImage = v.findViewById(R.id.relativeImage1);
            txtViewConnected = v.findViewById(R.id.txtViewConnected);
            imgViewConnected = v.findViewById(R.id.imgViewConnected);
            frameExperience = v.findViewById(R.id.frameExperience);
            frameProgress = v.findViewById(R.id.frameProgress);
            imgViewDelete = v.findViewById(R.id.imgViewDelete);
        }
    }

    /**
     * The first argument is matched against plate ids, not MACs. A non-null serverData leads to a
     * server check whose answer arrives in serverVerificationResponse. A null one marks the row as
     * not connected, shows the dialog, clears the pending tap and scans again. An id not in
     * infoList does nothing.
     */
    public void getServerData(final String dev_address, StoreServerSataObj serverData) {

        final PlateDetail plateDetail = getPlateDetailById(dev_address);

        if (plateDetail != null) {
            if (serverData != null){
                verifyPlateServer(plateDetail.getPlateId());
            } else {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (plateDetail != null){
                            String plateId = plateDetail.getPlateId();
                            final PlatesAdapterViewHolder holder = platesHolder.get(plateId);

                            if (holder != null){
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.txtViewConnected.setText("Not Connected");
                                        holder.imgViewConnected.setVisibility(View.INVISIBLE);
                                    }
                                });

                            }

                            // The dialog message names the plate; the null check here cannot fail
                            // inside this branch, so the generic message is not reached from this
                            // path.
                            notConnectedDialogBuilder.textViewDialogMsg.setText("Switch '" + plateDetail.getPlateName() + "' is not connected");
                        } else {
                            notConnectedDialogBuilder.textViewDialogMsg.setText("Switch is not connected");
                        }

                        if (context != null) {
                            // The dialog is shown only while the Activity is not finishing, since
                            // a dialog needs a live window to attach to.
                            if (!((Activity) context).isFinishing()) {
                                //show dialog
                                notConnectedDialog.show();
                            }
                        }

                        notConnectedDialogBuilder.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.txtViewOk:
                                        notConnectedDialog.dismiss();
                                        break;
                                }
                            }
                        });
                        // Flags the not-connected state for the next bind, and
                        // notifyDataSetChanged triggers that bind for all rows.
                        notConnectedStatus = true;
                        notifyDataSetChanged();
                    }
                });

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the overlay and the pending entry together ends this tap's
                        // attempt, so a later disconnect callback for the plate will not fall back
                        // to server data again.
                        String plateId = plateDetail.getPlateId();
                        final PlatesAdapterViewHolder holder = platesHolder.get(plateId);

                        if (holder != null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    holder.frameProgress.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                        platesInConnectionFlow.remove(plateDetail.getPlateId());

                    }
                });

                // The presenter scans again with the same argument 2 used in every other rescan of
                // this adapter.
                homePresenter.scanNearByPlates(2);
            }
        }
    }

    /**
     * Copies src file to dst file.
     * If the dst file does not exist, it is created
     */
    public File copyFile(File src, File dst) throws IOException {
        // createNewFile makes an empty target; FileOutputStream then truncates it anyway, so the
        // target ends up holding exactly the bytes of src from position 0 to its current size.
        if (!dst.exists()) {
            dst.createNewFile();
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            // Each channel is closed only if it was opened, so a failure opening src leaves
            // outChannel null and closes nothing; closing a channel also closes its stream.
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
        return dst;
    }


    /**
     * A connection is started only when the manager reports that it attached a switch for this MAC
     * with this adapter as callbacks. If it reports false, nothing is queued and no callback
     * follows from this call.
     */
    public void connectBle(String macId) {
        // Get the Plate Inst with the macId
        boolean isManagerAddedToDevice = follmeSwitchesBLEManager.addLetoileManagerToDevice(macId, application, PlatesAdapter.this);
        if (isManagerAddedToDevice) {
            LetoileSwitch letoileSwitch = follmeSwitchesBLEManager.getLetoileSwitch(macId);
            if (letoileSwitch != null) {
                BluetoothDevice device = letoileSwitch.getDevice();
                reconnect(device, letoileSwitch.getManager());
            }
        }
    }

    private void disconnect(LetoileSwitchManager manager) {
        // enqueue queues the disconnect and returns at once; the outcome reaches this adapter
        // through onDeviceDisconnecting and onDeviceDisconnected.
        manager.disconnect().enqueue();
    }

    /**
     * The data string is sent through the switch's manager; for a MAC with no registered switch
     * the call does nothing.
     */
    public void sendWriteCmd(String data, String macId) {

        // Get the Plate Inst with the macId
        LetoileSwitch letoileSwitch = follmeSwitchesBLEManager.getLetoileSwitch(macId);

        if (letoileSwitch != null) {
            LetoileSwitchManager manager = letoileSwitch.getManager();
            // Sending Data to Plate
            manager.sendData(data);
        }
    }

    public void disconnectBle(String macId) {
        LetoileSwitch letoileSwitch = follmeSwitchesBLEManager.getLetoileSwitch(macId);

        if (letoileSwitch != null) {
            disconnect(letoileSwitch.getManager());
        }
    }

    /**
     * Three outcomes: a switch whose manager is connected opens the plate as Server at once; a
     * switch with an idle or missing manager starts a BLE connection, leaving the tap pending; no
     * switch at all hands the plate to the presenter and rescans. The plate is found by MAC in
     * infoList, so the MAC must belong to a listed plate.
     */
    public void checkConnection(String macId) {
        // Get the Plate Inst with the macId
        LetoileSwitch letoileSwitch = follmeSwitchesBLEManager.getLetoileSwitchForConnectionCheck(macId);
        PlateDetail plateDetail = getPlateDetailByMacId(macId);

        if (letoileSwitch != null) {
            LetoileSwitchManager manager = letoileSwitch.getManager();
            if (manager != null) {
                if (manager.isConnected()) {
                    // Plate is connected.Directly open Server Plate
                    int plateFlag = sharedM.getInt(plateDetail.getPlateId());
                    final PlatesAdapterViewHolder holdertoUse = platesHolder.get(plateDetail.getPlateId());

                    if (holdertoUse != null){
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holdertoUse.frameProgress.setVisibility(View.INVISIBLE);

                            }
                        });
                    }
                    // A live BLE link makes this phone the plate's server, so the record stored
                    // below uses mode Server and this plate's MAC as its address.
                    plateDetail.setRoll("Server");

                    // Storing the server obj to bleApp
                    bleApp = BleApp.newInstance();

                    // Creating server Details Object
                    PlateServerDetails serverObj = new PlateServerDetails();
                    serverObj.setMode("Server");
                    serverObj.setPlateAddress(plateDetail.getMacId());
                    serverObj.setPlateId(plateDetail.getPlateId());
                    hashMap.put(plateDetail.getPlateId(), serverObj);
                    // The whole adapter map is handed to BleApp, so the next tap on this plate
                    // finds a Server entry and opens it without another BLE check.
                    bleApp.setHashMapServerDetails(hashMap);

                    openPlateToOperate(plateDetail);
                    Log.d("openPlateToOperate", "openPlateToOperate3");

                    plateDetail.setConnectedStatus(true);
                    // The tap is resolved here, so a later disconnect of this plate goes to
                    // disconnectServer instead of the server-data fallback.
                    platesInConnectionFlow.remove(plateDetail.getPlateId());

                } else {
                    plateDetail.setConnectedStatus(false);

                    // Check user has given MAC ID
                    String mac_id = plateDetail.getMacId();
                    boolean isEmpty = mac_id.isEmpty();

                    if (!isEmpty) {
                        Calendar cal = Calendar.getInstance();
                        // The plate stays in platesInConnectionFlow; onDeviceReady opens it, or
                        // onDeviceDisconnected clears it and falls back to server data.
                        connectBle(plateDetail.getMacId());
                        if (sharedM.getPreferenceValueString("switchLogging").equals("true")) {
                            FileUtils.generateFileOnMemory(context, Utilities.logFileName(), "Connecting to the plate OnClick " + plateDetail.getMacId() + "| " + cal.getTime());
                        }
                    } else {
                        homePresenter.getServerData(plateDetail, (Activity) context);
                        homePresenter.scanNearByPlates(2);
                    }
                }

            } else { // manager is null

                plateDetail.setConnectedStatus(false);

                // Check user has given MAC ID
                String mac_id = plateDetail.getMacId();
                boolean isEmpty = mac_id.isEmpty();

                if (!isEmpty) {
                    Calendar cal = Calendar.getInstance();
                    connectBle(plateDetail.getMacId());
                    if (sharedM.getPreferenceValueString("switchLogging").equals("true")) {
                        FileUtils.generateFileOnMemory(context, Utilities.logFileName(), "Connecting to the plate OnClick " + plateDetail.getMacId() + "| " + cal.getTime());
                    }
                } else {
                    homePresenter.getServerData(plateDetail, (Activity) context);
                    homePresenter.scanNearByPlates(2);
                }

            }
            // Runs for both manager cases so the rows reflect the connected status just set; the
            // no-switch branch leaves the refresh to the presenter path.
            notifyDataSetChanged();
        } else { // letoileSwitch is null
                // Without a registered switch there is nothing to check over BLE, so server data
                // is requested and nearby plates are scanned.
                homePresenter.getServerData(plateDetail, (Activity) context);
                homePresenter.scanNearByPlates(2);
        }
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice bluetoothDevice) {
        // Connecting, connected and disconnecting events only log; the plate is acted on in
        // onDeviceReady and onDeviceDisconnected.
        Log.d("BLE333", "Connecting to device ==> " + bluetoothDevice.getAddress());
    }

    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
        Log.d("BLE333", "Connected to device ==> " + bluetoothDevice.getAddress());
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice bluetoothDevice) {
        Log.d("BLE333", "Disconnecting device ==> " + bluetoothDevice.getAddress());
    }

    /**
     * Removes the MAC from the switch manager and from the presenter's scanned devices before
     * rescanning, so a later tap registers a fresh switch instead of reusing the dropped one.
     */
    @Override
    public void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {
        Log.d("PlatesAdapter", "onDeviceDisconnected for " + bluetoothDevice.getAddress());

        Log.d("BLE333", "Disconnected device ==> " + bluetoothDevice.getAddress());

        Log.d("Disconnect", "");
        String macId = bluetoothDevice.getAddress();

        Log.d("platesInConnectionFlow", Arrays.toString(platesInConnectionFlow.toArray()));

        // removing device from LetoileSwitchesBLEManager
        follmeSwitchesBLEManager.removeLetoileDevice(macId);
        homePresenter.scannedDevices.remove(macId);
        homePresenter.scanNearByPlates(2);
        handlePlateDisconnection(macId, "macid");
    }

    /**
     * type must be "plateid" or "macid"; any other value finds no plate and nothing happens. For a
     * plate with a pending tap the attempt is treated as failed and server data is requested. For
     * a plate marked connected, BleApp gives up its server role and the plate is marked
     * disconnected.
     */
    public void handlePlateDisconnection(String deviceIdentifer, String type) {
        PlateDetail plateDetail = null;
        if (type.equals("plateid")){
            plateDetail = getPlateDetailById(deviceIdentifer);
        } else if (type.equals("macid")){
            plateDetail = getPlateDetailByMacId(deviceIdentifer);
        }

        if (plateDetail != null) {
                    String plateId = plateDetail.getPlateId();
                    final PlatesAdapterViewHolder holder = platesHolder.get(plateId);
                    if (holder != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.frameProgress.setVisibility(View.INVISIBLE);
                                holder.txtViewConnected.setText("Not Connected");
                                holder.imgViewConnected.setVisibility(View.INVISIBLE);
                                // The rescan runs only when the plate has a registered row, in
                                // addition to the rescan onDeviceDisconnected already started.
                                homePresenter.scanNearByPlates(2);
                            }
                        });
                    }


                    // Checking membership first means a plate that failed while connecting is not
                    // passed to disconnectServer, even if its connected status was set early by
                    // the info dialog.
                    if (platesInConnectionFlow.contains(plateDetail.getPlateId())) {
                        platesInConnectionFlow.remove(plateDetail.getPlateId());
                        homePresenter.getServerData(plateDetail, (Activity) context);
                    } else if (plateDetail.isConnectedStatus()) {
                        bleApp = BleApp.newInstance();
                        bleApp.disconnectServer(plateDetail, (Activity) context, sharedM);
                        plateDetail.setConnectedStatus(false);
                    }
        }
    }

    /**
     * Only a MAC that belongs to a listed plate is handled. The plate is marked connected when its
     * stored int is 1, then the rest runs 100 ms later on the main thread.
     */
    @Override
    public void onDeviceReady(final BluetoothDevice bluetoothDevice) {
        Log.d("BLE333", "onDeviceReady for device ==> " + bluetoothDevice.getAddress());
        final String macId = bluetoothDevice.getAddress();
        final PlateDetail plateDetail = getPlateDetailByMacId(macId);
        if (plateDetail != null) {
            if (macId.equals(plateDetail.getMacId())) {
                Log.d("resultOperate", bluetoothDevice.getAddress() + "--" + plateDetail.getPlateId() + "--" + plateDetail.getMacId());
                int plateFlag = sharedM.getInt(plateDetail.getPlateId());

                if (plateFlag == 1) {
                    plateDetail.setConnectedStatus(true);
                }
                Calendar cal = Calendar.getInstance();

                if (sharedM.getPreferenceValueString("switchLogging").equals("true")) {
                    FileUtils.generateFileOnMemory(context, Utilities.logFileName(), "Connected to Plate on Click " + plateDetail.getMacId() + "| " + cal.getTime());

                }

                ((Activity) context).runOnUiThread(new Runnable() {


                    @Override
                    public void run() {
                        // The Handler is created inside runOnUiThread, so it is bound to the main
                        // looper and the delayed block can change views directly.
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {

                                        // The command goes out first, before the plate's mode is
                                        // recorded or OperatePlateActivity is opened.
                                        sendWriteCmd("a200a203", macId);
                                        int plateFlag = sharedM.getInt(plateDetail.getPlateId());

                                        // Counting the activated plates
                                        int isActivated = 0;
                                        // isActivated counts stored plates whose activation status
                                        // is 1; for example two activated plates out of five
                                        // stored give 2 and select the else branch.
                                        // activatedPlateIds is filled but not read.
                                        if (plateHelper != null) {
                                            ArrayList<PlateDetail> plateDetails = plateHelper.getAllPlates();
                                            ArrayList<String> activatedPlateIds = new ArrayList<>();
                                            for (int i = 0; i < plateDetails.size(); i++) {
                                                if (plateDetails.get(i).getActivationStatus() == 1) {
                                                    isActivated++;
                                                    activatedPlateIds.add(plateDetails.get(i).getPlateId());

                                                }
                                            }
                                        }

                                        // With no activated plate the plate is marked connected
                                        // here. The rows are rebound before OperatePlateActivity
                                        // starts, and the roll is set before it goes into the
                                        // analytics event.
                                        if (isActivated == 0) {
                                            plateDetail.setConnectedStatus(true);

                                            // Storing the server obj to bleApp
                                            bleApp = BleApp.newInstance();

                                                // Creating server Details Object
                                                PlateServerDetails serverObj = new PlateServerDetails();
                                                serverObj.setMode("Server");
                                                plateDetail.setRoll("Server");
                                                serverObj.setPlateAddress(plateDetail.getMacId());
                                                serverObj.setPlateId(plateDetail.getPlateId());
                                                hashMap.put(plateDetail.getPlateId(), serverObj);
                                                bleApp.setHashMapServerDetails(hashMap);


                                                PlatesAdapter.this.notifyDataSetChanged();
                                                // Storing planDetail to Storage
                                                if (plateDetail != null) {
                                                    // The presenter stores the plate with its Server
                                                    // roll; the null check cannot fail because
                                                    // plateDetail was checked before the delay.
                                                    homePresenter.storeServerData(plateDetail, (Activity) context);
                                                }
                                            // Firebase analytics for server mode
                                            Bundle bundle = new Bundle();
                                            bundle.putString("mode", plateDetail.getRoll());
                                            bundle.putString("plate", plateDetail.getPlateId());
                                            BleApp.mFirebaseAnalytics.logEvent("modeOfPlate", bundle);


                                            // Log file for server mode with (date & time stamp)
                                            if (sharedM.getPreferenceValueString("switchLogging").equals("true")) {
                                                Calendar cal = Calendar.getInstance();
                                                FileUtils.generateFileOnMemory(context, Utilities.logFileName(), "modeOfPlate_" + plateDetail.getPlateId() + "--" + plateDetail.getRoll() + " | " + cal.getTime());

                                            }
                                                openPlateToOperate(plateDetail);

                                            Log.d("PlateDetailsServeropen", "openPlateToOperate1" + plateDetail.getPlateId() );

                                            final String plateId = plateDetail.getPlateId();
                                            final PlatesAdapterViewHolder holder = platesHolder.get(plateId);

                                            if (holder != null){
                                                // Hiding the progress frame
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        holder.frameProgress.setVisibility(View.INVISIBLE);
                                                    }
                                                });
                                            }

                                        } else {

                                            // This branch reads the stored record for the
                                            // analytics event and log line, while the mode record
                                            // and the opened plate use the list item.
                                            PlateDetail plate = plateHelper.getPlateDetail(plateDetail.getPlateId());
                                            int status = plate.getActivationStatus();
                                            plateDetail.setRoll("Server");

                                            // Storing the server obj to bleApp
                                            bleApp = BleApp.newInstance();

                                                // Creating server Details Object
                                         final PlateServerDetails serverObj = new PlateServerDetails();
                                            serverObj.setMode("Server");
                                            serverObj.setPlateAddress(plateDetail.getMacId());
                                            serverObj.setPlateId(plateDetail.getPlateId());
                                            hashMap.put(plateDetail.getPlateId(), serverObj);
                                            bleApp.setHashMapServerDetails(hashMap);

                                                // Storing planDetail to Storage
                                                if (plateDetail != null) {
                                                    homePresenter.storeServerData(plateDetail, (Activity) context);
                                                }





                                            // Firebase analytics for server mode
                                            Bundle bundle = new Bundle();
                                            bundle.putString("mode", "Server");
                                            bundle.putString("plate", plate.getPlateId());
                                            BleApp.mFirebaseAnalytics.logEvent("modeOfPlate", bundle);


                                            // Log file for server mode with (date & time stamp)
                                            if (sharedM.getPreferenceValueString("switchLogging").equals("true")) {
                                                Calendar cal = Calendar.getInstance();
                                                FileUtils.generateFileOnMemory(context, Utilities.logFileName(), "modeOfPlate_" + plate.getPlateId() + "--" + plate.getRoll() + " | " + cal.getTime());

                                            }

                                            // Unlike the branch above, connected status here is
                                            // only what the stored int set before the delay, and
                                            // the rows are rebound after the plate opens.
                                            openPlateToOperate(plateDetail);
                                            PlatesAdapter.this.notifyDataSetChanged();
                                            Log.d("openPlateToOperate", "openPlateToOperate2");


                                            final String plateId = plateDetail.getPlateId();



                                            final PlatesAdapterViewHolder holder = platesHolder.get(plateId);

                                            if (holder != null){
                                                // Hiding the progress frame
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        holder.frameProgress.setVisibility(View.INVISIBLE);
                                                    }
                                                });
                                            }

                                        }
                                    }
                                }, 100);
                    }
                });

            }
        }
    }

    @Override
            public void onError(BluetoothDevice bluetoothDevice, String s, int i) {
        // BLE errors only log; they do not clear the progress overlay or platesInConnectionFlow,
        // which are handled by onDeviceDisconnected.
        Log.d("BLE", "onError for device ==> " + bluetoothDevice.getAddress() + " with Message ==> " + s);
    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice bluetoothDevice) {
        Log.d("BLE", "onDeviceNotSupported for device ==> " + bluetoothDevice.getAddress());
    }

    @Override
    public void onBonded(BluetoothDevice bluetoothDevice) {
    }

    @Override
    public void onBondingFailed(BluetoothDevice bluetoothDevice) {
    }

    @Override
    public void onBondingRequired(BluetoothDevice bluetoothDevice) {
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice bluetoothDevice) {
    }

    @Override
    public void onNotificationDataRecieved(BluetoothDevice bluetoothDevice, byte[] data) {
        // Incoming notification bytes are only logged through ParserUtils.parse; nothing in the
        // adapter reads them.
        Log.d("BLE", "onNotificationDataRecieved data ==> " + ParserUtils.parse(data));
        Log.w("DEBUGGGG222", "onNotificationDataRecieved for " + bluetoothDevice.getAddress());
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice bluetoothDevice, boolean b) {
    }

    /**
     * Linear search over infoList; plates without a MAC all hold the same empty value, so a search
     * for it returns the first such plate in list order.
     */
    private PlateDetail getPlateDetailByMacId(String macId) {
        for (int i = 0, size = infoList.size(); i < size; i++) {
            PlateDetail plateDetail = infoList.get(i);

            if (plateDetail.getMacId().equals(macId)) {
                return plateDetail;
            }
        }
        return null;
    }

    /**
     * Linear search by plate id; returns null when the id is not in infoList, which callers check
     * before using the result.
     */
    private PlateDetail getPlateDetailById(String plateId) {
        for (int i = 0, size = infoList.size(); i < size; i++) {
            PlateDetail plateDetail = infoList.get(i);

            if (plateDetail.getPlateId().equals(plateId)) {
                return plateDetail;
            }
        }
        return null;
    }


    /**
     * Connects to the device, retrying up to three times.
     * @param bluetoothDevice bluetooth device
     * @param manager ble manager
     */
    public void reconnect(BluetoothDevice bluetoothDevice, LetoileSwitchManager manager) {
        // Retries are 500 ms apart, autoConnect is off so the request is a direct connection, and
        // the whole request times out after 10000 ms. enqueue returns at once, and the result
        // arrives through onDeviceReady or onDeviceDisconnected.
        if (bluetoothDevice != null) {
            manager.connect(bluetoothDevice)
                    .retry(3, 500)
                    .useAutoConnect(false)
                    .timeout(10000)
                    .enqueue();
        }
    }



    /**
     * ServerVerificationCallback Called when server existence is verified.
     * @param plateId id of the verified plate
     * @param isServerVerified whether the server responded
     */
    @Override
    public void serverVerificationResponse(String plateId, boolean isServerVerified) {
        // A verified server turns the plate into a client: it opens the plate, records a Client
        // entry, stores it, observes the server and clears the row's pending state. An unverified
        // server goes to getServerData with null, which shows the not-connected dialog.
        if (isServerVerified) {
            // Plate in server, Go ahead for successful connection as client
            Log.d("ServerVerification", "Server is verified & working. Go ahead for successful connection as client");
            PlateDetail plateDetail = getPlateDetailById(plateId);
            if (plateDetail != null) {
                openPlateToOperate(plateDetail);
                notConnectedStatus = true;

                Log.d("openPlateToOperate", "openPlateToOperate4");

                // Storing the server obj to bleApp
                bleApp = BleApp.newInstance();

                // Creating server Details Object
                PlateServerDetails serverObj = new PlateServerDetails();
                // Client records carry no plate address, unlike the Server records built in
                // checkConnection and onDeviceReady.
                serverObj.setMode("Client");
                serverObj.setPlateId(plateDetail.getPlateId());

                hashMap.put(plateDetail.getPlateId(), serverObj);
                bleApp.setHashMapServerDetails(hashMap);
                HashMap<String, PlateServerDetails> serverDetailsMap = bleApp.getHashMapServerDetails();

                // Reads the entry straight back from BleApp's map to log its id, mode and address;
                // for a client the address is whatever PlateServerDetails holds when it is not
                // set.
                Log.d("PlateDetails123", serverDetailsMap.get(plateDetail.getPlateId()).getPlateId() + "," + serverDetailsMap.get(plateDetail.getPlateId()).getMode() + "," +serverDetailsMap.get(plateDetail.getPlateId()).getPlateAddress());

                // Storing planDetail to Storage
                plateDetail.setRoll("Client");
                // The roll is set to Client before the presenter stores the plate, so the stored
                // copy carries the client roll.
                homePresenter.storeClientDetails(plateDetail, (Activity) context);

                bleApp.observeServer(plateDetail, (Activity) context, sharedM);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String plateId = plateDetail.getPlateId();
                        final PlatesAdapterViewHolder holder = platesHolder.get(plateId);
                        if (holder != null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    holder.frameProgress.setVisibility(View.INVISIBLE);
                                    holder.imgViewConnected.setVisibility(View.VISIBLE);
                                    holder.txtViewConnected.setText("Client");

                                }
                            });


                        }
                        // The pending entry is removed on the main thread, after the observe call
                        // and the store call above have already run.
                        platesInConnectionFlow.remove(plateDetail.getPlateId());
                    }
                });

                PlatesAdapter.this.notifyDataSetChanged();

            }
        } else {
            // Server not responsive, Do not attempt connection as client
            Log.d("ServerVerification", "Server is not responsive. Do not connect as client");
            // Passing null selects the not-connected branch of getServerData for the same plate
            // id.
            this.getServerData(plateId, null);
        }
    }

    /**
     *
     * @param dev_address id of the plate
     */
    void verifyPlateServer(String dev_address) {
        // A new ServerVerification is created on each call, and its answer comes back through
        // serverVerificationResponse with the same id.
        new ServerVerification().checkServerExistence(dev_address, context, this);
    }

    /**
     * The upload name is built from the file passed in, before any copy, by replacing "_log_" with
     * "_LOG_". For example a_log_b is uploaded as a_LOG_b, even when the body sent is the copy.
     */
    void uploadLogFileToServer(File file, boolean isLogToBeUploaded) {

        String filename = file.getName().replaceAll("_log_", "_LOG_");
        // Copies the current log to the Utilities.uploadLogFileName() name and uploads that copy. If
        // the copy throws, the original file is uploaded instead.
        if (!isLogToBeUploaded) {
            // Both paths sit in the same logs folder that the send-log listener lists, so the copy
            // is also picked up by the next send.
            String path = context.getFilesDir() + "/logs/" + Utilities.logFileName();

            String path1 = context.getFilesDir() + "/logs/" + Utilities.uploadLogFileName();
            File src = new File(path);
            File dst = new File(path1);
            try {
                file = copyFile(src, dst);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d("file", file.toString());

        final File upload_file = file;
        // A new Retrofit instance is built per file. The base URL comes from the system property
        // letoile.server, falling back to a built-in default when it is not set.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("letoile.server", "https://logs.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        UploadLogFileApi uploadLogFileApi = retrofit.create(UploadLogFileApi.class);
        // The whole file is sent as a text/plain part named file, next to a folder name part and a
        // part holding the upload name.
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), file);
        RequestBody folderName = RequestBody.create(MediaType.parse("text/plain"), "");
        MultipartBody.Part multipartFile = MultipartBody.Part.createFormData("file", filename, requestBody);
        // The user id is the stored mobile number with its first three characters dropped, trimmed
        // and parsed as a long, so the rest must be digits only.
        long user_id = Long.parseLong(sharedM.getPreferenceValueString("mobileNo").substring(3).trim());
        // enqueue sends in the background; Retrofit on Android delivers onResponse and onFailure
        // on the main thread, which the Toast below relies on.
        uploadLogFileApi.uploadFile(folderName, multipartFile, RequestBody.create(MediaType.parse("text/plain"), filename), user_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a 2xx response counts; any other status leaves the file in place, so it is
                // sent again on the next send.
                if (response.isSuccessful()) {
                    Log.d("UploadFile", "Success");

                    Toast.makeText(context, "Logs sent successfully", Toast.LENGTH_SHORT).show();

                    // The file deleted here is the one uploaded: for the current log that is the
                    // copy, so the current log itself stays and keeps growing, while older logs
                    // are removed once sent.
                    if (upload_file.exists()){
                        upload_file.delete();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed upload only logs its message; the file stays in the logs folder for the
                // next send.
                Log.d("UploadFile", t.getMessage());
            }
        });

    }
}
