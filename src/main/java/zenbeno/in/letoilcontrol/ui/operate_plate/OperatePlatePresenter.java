/*
 * Presenter for a plate-control screen that links one BLE switch with a Firebase Realtime Database
 * channel. Commands that BleApp reports from the database are written to the switch through
 * LetoileSwitchesBLEManager. Notifications from the switch are parsed, drawn on the view button by
 * button, and pushed back to the database through bleApp.setUpdateFromServer. The constructor
 * passes the presenter to BleApp's server fetch and online-client queries. Fields such as name,
 * counterResponse and respObj carry state between the BLE and database callbacks, and all of those
 * callbacks report to the same OperatePlateView.
 */
package zenbeno.in.letoilcontrol.ui.operate_plate;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;

import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.BleAppCallback;
import zenbeno.in.letoilcontrol.ble2.BLECommand;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitch;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchManager;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchManagerCallbacks;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchesBLEManager;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.model.UpdateFromServerModel;
import zenbeno.in.letoilcontrol.model.User;
import zenbeno.in.letoilcontrol.plate.PlateResponse;
import zenbeno.in.letoilcontrol.ui.demohome.DemoHomeActivity;
import zenbeno.in.letoilcontrol.ui.demohome.StoreServerSataObj;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives database-driven events as BleAppCallback and switch events as
 * LetoileSwitchManagerCallbacks; several of the BLE lifecycle callbacks below have empty bodies.
 */
public class OperatePlatePresenter implements BleAppCallback, LetoileSwitchManagerCallbacks {

    private OperatePlateView operatePlateView;
    private BleApp bleApp;
    private final Activity activity;
    /**
     * Set after the first command is published to the database, so the Operate activity is
     * recorded once per presenter instance.
     */
    private boolean operateStatus;
    private DatabaseReference mDatabase;
    private String serverUser;
    private SharedPreferencesManager sharM;
    private PlateDetail plateDetail;
    /**
     * Last counter, or message when there is no counter, already shown; getFullName is called only
     * when this changes.
     */
    private String counterResponse;
    /**
     * Parses each BLE notification; its general and counter fields are read right after
     * handleResponse.
     */
    PlateResponse respObj;
    /**
     * Label sent with status updates to the server: the stored user's name and city, the sender's
     * name from a server command, or Remote/Touch from a notification.
     */
    String name = "";
    private String finalResp = "", glowResponse;
    private int hex = 0;
    private String finalResponseStr = "";
    private int count = 0;
    /**
     * Decides on disconnect whether the screen goes back or starts DemoHomeActivity.
     */
    public boolean isInFront;
    private final LetoileSwitchesBLEManager letoileSwitchesBLEManager;
    private boolean isCallbackSet = false;
    /**
     * Listener returned by BleApp for the connected-client data, kept so
     * removeOnlineClientsListener can detach it.
     */
    private ValueEventListener onlineClientsListener;

    public OperatePlatePresenter(OperatePlateView operatePlateView,
                                 PlateDetail plateDetail) {
        // The view must be the Activity itself; any other OperatePlateView implementation fails
        // this cast with ClassCastException.
        this.activity = (Activity) operatePlateView;
        this.operatePlateView = operatePlateView;
        this.plateDetail = plateDetail;
        sharM = new SharedPreferencesManager(activity);
        bleApp = BleApp.newInstance();
        letoileSwitchesBLEManager = LetoileSwitchesBLEManager.newInstance();
        // Passing this lets BleApp report server commands and online-client changes back through
        // the BleAppCallback methods below.
        bleApp.fetchDataFromServer(plateDetail, this);
        onlineClientsListener = bleApp.getOnlineClientData(plateDetail, this);
        respObj = new PlateResponse();
    }

    private void disconnect(final LetoileSwitchManager manager) {
        manager.disconnect().enqueue();
    }

    /**
     * Sends the same fixed command that onDeviceReady sends to the switch with this MAC address;
     * the empty name makes sendWriteCmd reset the label to the stored user's name.
     */
    public void readStatus(String value) {
        sendWriteCmd("a200a203", value, "");
    }

    /**
     * Writes a hex command string to the switch identified by mcId. With no Bluetooth adapter
     * nothing happens, and with Bluetooth off the switch is disconnected instead of written to.
     */
    public void sendWriteCmd(String value, String mcId, String name) {
        final BluetoothAdapter mBluetoothAdapter =
                BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                disconnectPlate(mcId, "");
            } else {
                // Only an empty name replaces this.name; a non-empty name is not copied here, so
                // callers such as sendWriteCmdSuccesfully set this.name themselves.
                if (name.equals("")) {
                    this.name = sharM.getPreferenceValueString("firstName")
                            + " " + sharM.getPreferenceValueString("lastName")
                            + " - " + sharM.getPreferenceValueString("city");
                }
                // Hands this presenter to the manager for this switch; a true result sets
                // isCallbackSet.
                if (letoileSwitchesBLEManager.updateContext(mcId, this)) {
                    isCallbackSet = true;
                }
                final LetoileSwitch letoileSwitch = letoileSwitchesBLEManager.getLetoileSwitch(mcId);
                // A MAC the manager does not hold yields null, and the command is dropped.
                if (letoileSwitch != null) {
                    letoileSwitch.getManager().sendData(value);
                }
            }
        }
    }

    /**
     * Publishes a command by overwriting plate-channels/<plateId> with one map holding the
     * lower-cased hex message, a server timestamp, type command, the user and a display name.
     */
    public void setClientCommandToServer(String hexData, PlateDetail plateDetail) {
        mDatabase = FirebaseDatabase.getInstance().getReference("plate-channels");
        UpdateFromServerModel update = new UpdateFromServerModel();
        Map<String, Object> childUpdates = update.toMap();
        childUpdates.put("message", hexData.toLowerCase());
        childUpdates.put("timestamp", ServerValue.TIMESTAMP);
        childUpdates.put("type", "command");
        // Drops the first three characters of the stored mobile number, e.g. +911234567890 becomes
        // 1234567890; a stored value shorter than three characters throws
        // StringIndexOutOfBoundsException.
        childUpdates.put("user", sharM.getPreferenceValueString("mobileNo")
                .substring(3));
        childUpdates.put("name", sharM.getPreferenceValueString("firstName")
                + " " + sharM.getPreferenceValueString("lastName")
                + " - " + sharM.getPreferenceValueString("city"));
        mDatabase.child(plateDetail.getPlateId()).setValue(childUpdates);
        // operateStatus is never reset, so this activity is recorded only once per presenter.
        if (!operateStatus) {
            Utilities.fireStoreActivities(activity, "Operate", "Switch operated in MyLetoile");
            operateStatus = true;
        }
    }

    public void disconnectPlate(String macId, String deviceName) {
        final LetoileSwitch letoileSwitch = letoileSwitchesBLEManager.getLetoileSwitch(macId);
        if (letoileSwitch != null) {
            disconnect(letoileSwitch.getManager());
        }
    }

    /**
     * Only data longer than two characters that starts with a2 in either case and passes the
     * checksum check reaches plateControlCommand; anything else is ignored.
     */
    public void processTheResponse(String data, String deviceName) {
        String responseType;
        if (data.length() > 2) {
            responseType = data.substring(0, 2).toLowerCase();

            switch (responseType) {
                case "a2":
                    if (!Utilities.matchChequeSum(data)) {
                        return;
                    }
                    plateControlCommand(data, deviceName);
                    Log.d("plateControlCommand", data);
                    break;
            }
        }
    }

    /**
     * Each character of the trimmed response is one button flag, and character i goes to button i
     * + 1, so buttons count from 1; e.g. trimmed 101 gives calls ('1',1), ('0',2), ('1',3).
     */
    private void plateControlCommand(String data, String deviceName) {
        char flagChar;
        String mData = Utilities.trimPlateResponse(data);
        for (int i = 0; i < mData.length(); i++) {
            flagChar = mData.charAt(i);
            operatePlateView.glowPlateButtons(flagChar, i + 1);
        }

    }

    /**
     * Only logs the command.
     */
    public void sendClientData(String cmd) {
        Log.d("CheckSum", cmd);
    }

    /**
     * Handles a status update from the database: the message is drawn on the buttons as if it came
     * over BLE, then the sender and time are shown when the counter, or the message if there is no
     * counter, differs from the last one shown.
     */
    @Override
    public void processTheCommandSuccesfully(UpdateFromServerModel model, PlateDetail plateDetail) {
        processTheResponse(model.getMessage(), "");

        Calendar mCal1 = Calendar.getInstance();
        // The calendar fields below are read only for logging.
        mCal1.setTimeInMillis(model.getTimestamp());

        int yearCount1 = mCal1.get(Calendar.YEAR);
        int monthCount1 = mCal1.get(Calendar.MONTH);
        int dayCount1 = mCal1.get(Calendar.DAY_OF_MONTH);
        int hours12 = mCal1.get(Calendar.HOUR);
        int minutes1 = mCal1.get(Calendar.MINUTE);
        int secondss1 = mCal1.get(Calendar.SECOND);


        // HH prints 24-hour time, so 5 pm shows as 17:00:00, while the Calendar.HOUR value logged
        // below is 12-hour and gives 5.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String date = sdf.format(new Date(model.getTimestamp()));
        Log.d("dateee", date);
        // Starts empty, so the first update with a non-empty counter or message shows a name.
        if (counterResponse == null) {
            counterResponse = "";
        }
        if (!model.getCounter().equals("")) {
            Log.d("UtilitiesData", hours12 + ":" + minutes1 + ":" + secondss1);
            if (!counterResponse.equals(model.getCounter())) {
                operatePlateView.getFullName(model.getName() + " " + date);
                counterResponse = model.getCounter();
            }
            // A non-empty counter is parsed by Utilities.setCountData into a map and shown on
            // every update, even when it is unchanged.
            HashMap<String, String> data = Utilities.setCountData(model.getCounter().trim());
            operatePlateView.showCount(data);
        } else {
            Log.d("UtilitiesData", hours12 + ":" + minutes1 + ":" + secondss1);
            if (!counterResponse.equals(model.getMessage())) {
                operatePlateView.getFullName(model.getName() + " " + date);
                counterResponse = model.getMessage();
            }
        }

    }

    /**
     * Acts on a database command only when its MAC matches this screen's plate, ignoring case; it
     * shows the sender and time, takes the sender's name as the label, and writes the message to
     * the switch over BLE.
     */
    @Override
    public void sendWriteCmdSuccesfully(UpdateFromServerModel model, PlateDetail plateDetail) {
        if(plateDetail.getMacId().equalsIgnoreCase(this.plateDetail.getMacId())) {
            Calendar mCal = Calendar.getInstance();
            mCal.setTimeInMillis(model.getTimestamp());
            int yearCount = mCal.get(Calendar.YEAR);
            int monthCount = mCal.get(Calendar.MONTH);
            int dayCount = mCal.get(Calendar.DAY_OF_MONTH);
            int hours1 = mCal.get(Calendar.HOUR);
            int minutes1 = mCal.get(Calendar.MINUTE);
            int secondss1 = mCal.get(Calendar.SECOND);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String date = sdf.format(new Date(model.getTimestamp()));
            Log.d("dateee", date);
            operatePlateView.getFullName(model.getName() + " " + date);
            Log.d("UtilitiesData1", yearCount + "--" + monthCount + "--" + dayCount);
            // Set before sendWriteCmd so the status pushed to the server after the switch answers
            // carries the sender's name; the non-empty name also keeps sendWriteCmd from replacing
            // it.
            name = model.getName().toString();
            sendWriteCmd(model.getMessage().toString(), this.plateDetail.getMacId(), name);
        }
    }

    /**
     * Builds the list of users connected to the plate from the server entry under
     * plates/<plateId>/connectedUsers/server, client keys with null values in fetchClientData, and
     * user profiles for null-valued keys in fatchServerData. setOnlineClientsData receives the
     * list at once, and entries from the asynchronous Firebase reads are added to that same list
     * when they arrive.
     */
    @Override
    public void fetchOnlineClientData(HashMap<String, String> fatchServerData,
                                      HashMap<String, String> fetchClientData) {
        final ArrayList<User> addUsersDataList = new ArrayList<>();
        mDatabase = FirebaseDatabase.getInstance().getReference("plates" + "/"
                + plateDetail.getPlateId()).child("connectedUsers");

        mDatabase.child("server").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                StoreServerSataObj value = dataSnapshot.getValue(StoreServerSataObj.class);
                if (value != null) {
                    // A server entry with a name is added directly; one with an empty name is
                    // looked up by its user id under users.
                    if (!value.getName().equals("")) {
                        User user1 = new User();
                        boolean matchDataBoolean = false;
                        // Skips the add if a Server entry with the same first name is already
                        // listed.
                        for (int n = 0; n < addUsersDataList.size(); n++) {
                            if (addUsersDataList.get(n).getFname() != null
                                    && addUsersDataList.get(n).getFname().equals(value.getName())
                                    && addUsersDataList.get(n).getType().equals("Server")) {
                                matchDataBoolean = true;
                            }
                        }
                        if (!matchDataBoolean) {
                            user1.setFname(value.getName());
                            user1.setType("Server");
                            addUsersDataList.add(user1);
                        }
                    } else {
                        serverUser = value.getUser();
                        mDatabase = FirebaseDatabase.getInstance().getReference("users");
                        mDatabase.child(serverUser).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                User user2 = dataSnapshot.getValue(User.class);
                                // A user id with no profile adds no entry.
                                if (user2 == null) {
                                    return;
                                }
                                boolean matchDataBoolean2 = false;
                                for (int n1 = 0; n1 < addUsersDataList.size(); n1++) {
                                    if (addUsersDataList.get(n1).getFname() != null
                                            && addUsersDataList.get(n1).getFname().equals(user2.getFname())
                                            && addUsersDataList.get(n1).getType().equals("Server")) {
                                        matchDataBoolean2 = true;
                                    }
                                }
                                if (!matchDataBoolean2) {
                                    user2.setType("Server");
                                    addUsersDataList.add(user2);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                        Log.d("serverValue", serverUser);
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // contClient counts every client key plus each null-valued server key, whether or not a
        // user was added for it.
        int contClient = 0;
        boolean matchDataBoolean1 = false;
        for (Map.Entry<String, String> entry : fetchClientData.entrySet()) {
            // Only clients whose value is null are added, with the key as first name and type
            // Client.
            if (entry.getValue() == null) {
                User user = new User();
                for (int i = 0; i < addUsersDataList.size(); i++) {
                    if (addUsersDataList.get(i).getFname().equals(user.getFname())) {
                        matchDataBoolean1 = true;
                    }
                }
                if (!matchDataBoolean1) {
                    user.setType("Client");
                    user.setFname(entry.getKey().toString());
                    addUsersDataList.add(user);
                }
            }
            contClient++;
        }

        for (Map.Entry<String, String> entry : fatchServerData.entrySet()) {
            if (entry.getValue() == null) {
                mDatabase = FirebaseDatabase.getInstance().getReference("users");
                // A single read, like the "users" lookup above: each call of this method builds
                // a new list. Duplicates are filtered by User.equals.
                mDatabase.child(entry.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User value = dataSnapshot.getValue(User.class);
                        if (value != null) {
                            value.setType("Client");
                            if (!addUsersDataList.contains(value)) {
                                addUsersDataList.add(value);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                contClient++;
            }
        }
        this.operatePlateView.setOnlineClientsData(contClient, addUsersDataList);
    }

    /**
     * Removes the online-clients listener that the constructor attached; the screen calls this
     * when it is destroyed.
     */
    public void removeOnlineClientsListener() {
        FirebaseDatabase.getInstance().getReference("plates/" + plateDetail.getPlateId()).child("connectedUsers")
                .child("client").orderByKey().removeEventListener(onlineClientsListener);
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {

    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        // As soon as a switch is ready, it is sent the same command that readStatus sends.
        sendWriteCmd("a200a203", device.getAddress(), "");
        Log.d("operateBleCmd", "a200a203" + "--" + device.getAddress());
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
    public void onDeviceDisconnected(BluetoothDevice device) {
        Log.d("OperatePlatePresenter", "onDeviceDisconnected for " + device.getAddress());
        // Leaves the screen when the plate is marked connected or the disconnected device is this
        // plate; bleApp.disconnectServer runs first, then the MAC is saved under
        // disconnectedPlateId and the activity goes back if it is in front, otherwise
        // DemoHomeActivity is started.
        if (plateDetail.isConnectedStatus() || device.getAddress().equals(plateDetail.getMacId())) {
            bleApp.disconnectServer(plateDetail, activity, sharM);
            if (this.isInFront) {
                this.sharM.setPrefernceValueString("disconnectedPlateId", this.plateDetail.getMacId());
                activity.onBackPressed();
            } else {
                Intent demoHomeActivity = new Intent(this.activity, DemoHomeActivity.class);
                activity.startActivity(demoHomeActivity);
            }
        }
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice device) {

    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {
    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {

    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice device) {

    }

    /**
     * Handles raw bytes from a switch: converts them to hex, ignores other devices, draws the
     * buttons, labels the source, and pushes the state and any counter to the server through
     * bleApp.setUpdateFromServer.
     */
    @Override
    public void onNotificationDataRecieved(BluetoothDevice device, byte[] data) {
        Log.w("DEBUGGGG", "onNotificationDataRecieved for " + device.getAddress());

        final String deviceName = device.getAddress();
        final String mResponse = BLECommand.bytesToHex(data);

        if (deviceName.equals(plateDetail.getMacId())) {
            Log.d("ResponseFromBle123", mResponse + "");
            Log.wtf("ResponseFromBle1234", mResponse + "");
            if (respObj != null) {
                respObj.handleResponse(mResponse);
            } else {
                respObj = new PlateResponse();
                respObj.handleResponse(mResponse);
            }
            // The parsed general state and counter are taken before the raw-prefix checks below
            // can override them.
            glowResponse = respObj.general;
            finalResponseStr = respObj.counter;

            if (deviceName.equalsIgnoreCase(plateDetail.getMacId())) {
                processTheResponse(mResponse, deviceName);
                // The first four hex characters mark the source: A299 sets the label Remote and
                // A219 sets Touch, while other prefixes keep the previous label. A notification
                // shorter than two bytes throws here.
                if (mResponse.substring(0, 4).equalsIgnoreCase("A299")) {
                    this.name = "Remote";
                } else if (mResponse.substring(0, 4).equalsIgnoreCase("A219")) {
                    this.name = "Touch";
                }
                bleApp = bleApp.newInstance();
            }
            // A raw a2 response replaces the parsed general value as the state sent to the server.
            if (mResponse.substring(0, 2).equalsIgnoreCase("A2")) {
                glowResponse = mResponse;
            }
            // A counter is sent once and then cleared here and in respObj, so later notifications
            // send an empty counter until a new one is parsed.
            if (!finalResponseStr.equals("")) {
                bleApp.setUpdateFromServer(glowResponse, plateDetail, name, sharM, finalResponseStr);
                finalResponseStr = "";
                respObj.counter = "";
            } else {
                bleApp.setUpdateFromServer(glowResponse, plateDetail, name, sharM, "");
            }

        }
    }

}
