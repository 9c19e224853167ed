/*
 * Connects plates to the Firebase Realtime Database so that one device acts as a plate's server
 * and others as its clients. storeServerData and storeClientData write a live entry under
 * plates/<id>/connectedUsers and queue an offline entry for when the connection drops. They also
 * re-send the live entry every 20 seconds on a Timer kept in the plate's PlateServerDetails, which
 * lives in hashMapServerDetails of the static bleApp instance keyed by plate id. Messages go
 * through plate-channels/<id>: setUpdateFromServer writes there and fetchDataFromServer listens
 * there. The disconnect methods and observeServer stop the timers and drop entries, and
 * serverOffset, kept current from .info/serverTimeOffset, lets getOnlineClientData judge which
 * clients are online by server time.
 */
package zenbeno.in.letoilcontrol;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.model.PlateServerDetails;
import zenbeno.in.letoilcontrol.model.UpdateFromServerModel;
import zenbeno.in.letoilcontrol.storage.FileUtils;
import zenbeno.in.letoilcontrol.ui.demohome.StoreServerSataObj;
import zenbeno.in.letoilcontrol.ui.operate_plate.OperatePlateActivity;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.letoile.myletoile.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds per-plate connection state and the Firebase listeners; most entry points are static and
 * reach instance state through bleApp.
 */
public class BleApp extends Application {
    private SharedPreferencesManager sharedPreferencesManager;
    /**
     * Milliseconds to add to System.currentTimeMillis() to estimate server time; it stays 0 until
     * the offset listener in onCreate first fires, and getOnlineClientData reads it.
     */
    public static long serverOffset = 0;
    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Keyed by plate id; it stays null until setHashMapServerDetails is called, and while it is
     * null every method here skips its map and timer work.
     */
    private HashMap<String, PlateServerDetails> hashMapServerDetails;

    /**
     * Set to the most recent callback passed to fetchDataFromServer; each listener calls the
     * callback it captured, not this field.
     */
    private static BleAppCallback bleAppCallBack;
    /**
     * Set by newInstance and used by the static methods to reach hashMapServerDetails.
     */
    private static BleApp bleApp;
    /**
     * Maps each plate id to the channel listener from fetchDataFromServer so disconnectClient can
     * detach it; a second fetch for the same plate overwrites the entry.
     */
    private static HashMap<String, ValueEventListener> plateChannelListeners = new HashMap<>();
    /**
     * Scratch values written by disconnectClient while it looks up a plate's channel reference.
     */
    private static DatabaseReference dbRef;
    private static PlateServerDetails getPlateServerDetails;
    /**
     * Sender name of the last "command" message; it is reset to "" when any other message type
     * arrives.
     */
    private static String name;

    public static FirebaseRemoteConfig firebaseRemoteConfig;

    /**
     * Creates the instance on first call and then keeps returning it; an instance built here has
     * not run onCreate, so its sharedPreferencesManager stays null until storeClientData assigns
     * it.
     */
    public static BleApp newInstance() {
        if (bleApp == null) {

            bleApp = new BleApp();
        }

        return bleApp;
    }

    /**
     * Plain static flag, false until setAppLaunch changes it.
     */
    public static boolean appLaunch = false;

    @Override
    public void onCreate() {
        super.onCreate();

        sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
        // Firebase requires persistence to be enabled before the database is otherwise used, so
        // this runs before any reference is obtained.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        // Starts an asynchronous fetch; remote values become readable only after it completes and
        // is activated.
        initFirebaseRemoteConfig();
        //Store Logs
        if (!sharedPreferencesManager.getPreferenceValueString("initialization_log").equals("true")) {
            sharedPreferencesManager.setPrefernceValueString("initialization_log", "true");
            sharedPreferencesManager.setPrefernceValueString("switchLogging", "true");
        }

        if (sharedPreferencesManager.getPreferenceValueString("switchLogging").equals("true")) {
            // Header for the log file; "Virtual" is true when the build fingerprint starts with
            // "generic".
            String log = "==========\nLogs initiated" + " Platform: " + "Android"
                    + " Version:" + Build.VERSION.RELEASE
                    + " Manufacturer:" + Build.MANUFACTURER
                    + " Model:" + Build.MODEL
                    + " SerialNumber:" + Build.SERIAL
                    + " Virtual:" + Build.FINGERPRINT.startsWith("generic");
            Calendar calendar = Calendar.getInstance();
            // Writes the header with the current local time to the file named by
            // Utilities.logFileName().
            FileUtils.generateFileOnMemory(getApplicationContext(), Utilities.logFileName(), (log + "| " + calendar.getTime()));
        }

        // Crashlytics reports are tagged with the stored mobile number, or with the device details
        // string when no number is stored.
        if(!sharedPreferencesManager.getPreferenceValueString("mobileNo").equals("")){
            Crashlytics.setUserIdentifier(sharedPreferencesManager.getPreferenceValueString("mobileNo"));
        }else  Crashlytics.setUserIdentifier(Utilities.deviceDetails(this));

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Firebase's special path that reports the estimated difference in milliseconds between
        // the server clock and this device's clock; the listener stays attached for the life of
        // the process.
        DatabaseReference offsetRef = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset");
        offsetRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot snapshot) {
                long currentTimestamp = System.currentTimeMillis();
                Log.d("ServerTimeOffset", "Local Time => " + currentTimestamp);

                // The offset can be fractional, and the cast below truncates toward zero, so
                // -350.6 becomes -350.
                double offset = snapshot.getValue(Double.class);
                Log.d("ServerTimeOffset", "Server Offset => " + offset);

                long serverOffsetL = (long) offset;


                Log.d("ServerTimeOffset", "Server Estimated Time => " + (currentTimestamp + serverOffsetL));
                // Each later update replaces the value, so server-time estimates follow changes in
                // the device clock.
                serverOffset=serverOffsetL;

            }

            @Override
            public void onCancelled(final DatabaseError error) {
                Log.w("ServerTimeOffset", "Listener was cancelled");
            }
        });
    }

    public HashMap<String, PlateServerDetails> getHashMapServerDetails() {
        return hashMapServerDetails;
    }

    /**
     * Replaces the whole map; methods here read an entry, change it in place and put it back.
     */
    public void setHashMapServerDetails(HashMap<String, PlateServerDetails> hashMapServerDetails) {
        this.hashMapServerDetails = hashMapServerDetails;
    }

    /**
     * Publishes this device as the plate's server entry, queues the offline entry the Firebase
     * server writes if the connection drops, and starts the 20-second heartbeat.
     */
    public static void storeServerData(PlateDetail plateDetail, final Activity activity, final SharedPreferencesManager sharedPreferencesManager, boolean checkVersionStatus) {

        String androidID = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;


        // All presence entries of a plate live under plates/<plateId>/connectedUsers, with one
        // "server" child and one "client/<user>" child per user.
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance()
                .getReference("plates/" + plateDetail.getPlateId()).child("connectedUsers");


        final StoreServerSataObj storeServerSataObj = new StoreServerSataObj();
        // A fresh object's map serves as the base, and the puts below override its fields.
        final Map<String, Object> updateServerToUid = storeServerSataObj.toMap();

        updateServerToUid.put("device", Utilities.deviceDetails(activity));
        // substring(3) drops the first three characters of the stored number, and a stored value
        // shorter than three characters throws StringIndexOutOfBoundsException.
        updateServerToUid.put("user", sharedPreferencesManager.getPreferenceValueString("mobileNo").substring(3));
        updateServerToUid.put("name", sharedPreferencesManager.getPreferenceValueString("firstName")
                + " " + sharedPreferencesManager.getPreferenceValueString("lastName")+ " - "+ sharedPreferencesManager.getPreferenceValueString("city"));

        // ServerValue.TIMESTAMP is resolved by the server to its own clock at write time, and
        // because setValue replaces the node, the null lastTimestamp leaves that child absent.
        updateServerToUid.put("timestamp", ServerValue.TIMESTAMP);
        updateServerToUid.put("lastTimestamp", null);
        updateServerToUid.put("version", "2");

        mDatabase.child("server").setValue(updateServerToUid);


        // Offline marker: timestamp 0 and lastTimestamp set to the server time of the disconnect;
        // observeServer reacts to the nonzero lastTimestamp and getOnlineClientData treats
        // timestamp 0 as offline.
        final Map<String, Object> disMap = storeServerSataObj.toMap();
        disMap.put("device", Utilities.deviceDetails(activity));
        disMap.put("user", sharedPreferencesManager.getPreferenceValueString("mobileNo").substring(3));
        disMap.put("name", sharedPreferencesManager.getPreferenceValueString("firstName")
                + " " + sharedPreferencesManager.getPreferenceValueString("lastName")+ " - "+ sharedPreferencesManager.getPreferenceValueString("city"));
        disMap.put("timestamp", 0);
        disMap.put("lastTimestamp", ServerValue.TIMESTAMP);
        disMap.put("version", "2");


        Log.d("BleAppDisconnectedr", "disconnectedServer");
        // The onDisconnect write is held by the Firebase server and applied when this client's
        // connection is lost, even if the app process dies.
        mDatabase.child("server").onDisconnect().setValue(disMap);

        // Gives an existing plate entry a new Timer; if there is no entry, get returns null, the
        // put stores null under the id and no heartbeat starts below.
        if (bleApp.getHashMapServerDetails() != null) {
            PlateServerDetails plateServerDetails = bleApp.getHashMapServerDetails().get(plateDetail.getPlateId());
            if (plateServerDetails != null) {
                plateServerDetails.setTimeStoredData(new Timer());
            }
            bleApp.getHashMapServerDetails().put(plateDetail.getPlateId(), plateServerDetails);
        }

        // Re-send the server entry every 20 seconds as a heartbeat
        if (bleApp.getHashMapServerDetails() != null) {
            PlateServerDetails plateServerDetails = bleApp.getHashMapServerDetails().get(plateDetail.getPlateId());
            if (plateServerDetails != null) {
                // The first run comes after 20 s and then every 20 s on the Timer's background
                // thread; reusing the same map means ServerValue.TIMESTAMP is resolved again on
                // each write.
                plateServerDetails.getTimeStoredData().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mDatabase.child("server").setValue(updateServerToUid);
                        Log.d("ServerValues", updateServerToUid.toString());
                    }
                }, 20000, 20000);

            }
            bleApp.getHashMapServerDetails().put(plateDetail.getPlateId(), plateServerDetails);

        }
        Utilities.fireStoreActivities(activity, "Server created for plate","Server created in MyLetoile");
    }


    /**
     * Writes an "update" message to plate-channels/<id>; setValue replaces the whole node, so the
     * channel only ever holds the latest message.
     */
    public static void setUpdateFromServer(String message, PlateDetail plateDetail, String name, SharedPreferencesManager sharedPreferencesManager, String counter) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance()
                .getReference("plate-channels/" + plateDetail.getPlateId());
        UpdateFromServerModel updateFromServerModel = new UpdateFromServerModel();
        Map<String, Object> updateServerToUid = updateFromServerModel.toMap();
        // The message is lower-cased before it is sent.
        updateServerToUid.put("message", message.toLowerCase());
        updateServerToUid.put("counter", counter);
        updateServerToUid.put("timestamp", ServerValue.TIMESTAMP);
        updateServerToUid.put("type", "update");
        updateServerToUid.put("user", sharedPreferencesManager.getPreferenceValueString("mobileNo").substring(3));
        // An empty name falls back to the profile's "first last - city" string.
        if (name.equals("")) {
            updateServerToUid.put("name", sharedPreferencesManager.getPreferenceValueString("firstName")
                    + " " + sharedPreferencesManager.getPreferenceValueString("lastName")+ " - "+ sharedPreferencesManager.getPreferenceValueString("city"));
        } else {
            updateServerToUid.put("name", name);
        }
        databaseReference.setValue(updateServerToUid);
    }


    /**
     * Listens on plate-channels/<id>. Only the most recent listener of each plate is kept in
     * plateChannelListeners, and that is the one disconnectClient removes.
     */
    public static void fetchDataFromServer(final PlateDetail plateDetail, final BleAppCallback bleAppCallback) {

        // The same channel node that setUpdateFromServer writes.
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance()
                .getReference("plate-channels/" + plateDetail.getPlateId());

        bleAppCallBack = bleAppCallback;
        plateChannelListeners.put(plateDetail.getPlateId(), mDatabase.addValueEventListener(new ValueEventListener() {
            // The first call carries what the channel held before this listener was attached.
            private boolean initialRead = true;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                final UpdateFromServerModel updateFromServerModel = dataSnapshot.getValue(UpdateFromServerModel.class);
                // A "command" is acted on only when this device's roll is "Server", while any
                // other type goes to processTheCommandSuccesfully whatever the role.
                if (updateFromServerModel != null && updateFromServerModel.getType().toString() != null) {

                    if (updateFromServerModel.getType().equals("command")) {
                        name = updateFromServerModel.getName().toString();
                        Log.d("SeverClient", plateDetail.getRoll());

                        if (plateDetail.getRoll().equals("Server")) {
                            Log.d("CommandByClient", updateFromServerModel.getMessage() + " received at " + updateFromServerModel.getTimestamp());
                            bleApp = BleApp.newInstance();
                            final HashMap<String, PlateServerDetails> hashmapValue = bleApp.getHashMapServerDetails();
                            if (hashmapValue != null) {
                                PlateServerDetails plateServerDetails = hashmapValue.get(plateDetail.getPlateId());
                                if (plateServerDetails != null) {
                                    // Stores the channel reference so disconnectClient can later
                                    // detach this listener from it.
                                    plateServerDetails.setDbRef(mDatabase);
                                    long timestamp = plateServerDetails.getLastExecutedCommandTimeInternet();

                                    Log.d("CommandByClientLastTime", timestamp + "");
                                    // Skips replays of the same node, such as the initial read on
                                    // reattach. Example: with 1,000 last executed, an incoming
                                    // 1,000 is skipped, while 1,500 runs and becomes the new mark.
                                    // A value of 0 means nothing has been executed yet, so any
                                    // command runs except the one the initial read finds stored.
                                    if (timestamp==0 ? !initialRead : updateFromServerModel.getTimestamp() > timestamp) {

                                        Log.d("CommandByClientExecuted", updateFromServerModel.getMessage() + " executed at " + updateFromServerModel.getTimestamp());
                                        bleAppCallback.sendWriteCmdSuccesfully(updateFromServerModel, plateDetail);
                                        // The mark moves only when a command runs, so a skipped
                                        // older command leaves it unchanged.
                                        plateServerDetails.setLastExecutedCommandTimeInternet(updateFromServerModel.getTimestamp());
                                    }
                                    hashmapValue.put(plateDetail.getPlateId(), plateServerDetails);
                                    bleApp.setHashMapServerDetails(hashmapValue);
                                }
                            }
                        }
                    } else {
                        name = "";
                        // This branch has no initialRead check, so an update already stored on the
                        // channel is delivered as soon as the listener attaches.
                        bleAppCallback.processTheCommandSuccesfully(updateFromServerModel, plateDetail);

                        bleApp = BleApp.newInstance();
                        final HashMap<String, PlateServerDetails> hashmapValue = bleApp.getHashMapServerDetails();
                        if (hashmapValue != null) {
                            PlateServerDetails plateServerDetails = hashmapValue.get(plateDetail.getPlateId());
                            if (plateServerDetails != null) {
                                // Stores the channel reference as in the command branch, so
                                // disconnectClient can find it after update messages too.
                                plateServerDetails.setDbRef(mDatabase);
                            }
                            hashmapValue.put(plateDetail.getPlateId(), plateServerDetails);
                            bleApp.setHashMapServerDetails(hashmapValue);
                        }
                    }


                }
                // Cleared after the first snapshot even when it held nothing, so every later
                // snapshot counts as new.
                initialRead = false;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));
    }

    /**
     * Acts only when the plate has an entry: it writes the offline server entry at once, stops the
     * heartbeat and drops the plate's state.
     */
    public static void disconnectServer(PlateDetail plateDetail, Activity activity, final SharedPreferencesManager sharedPreferencesManager) {

        String androidID = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        int version = Build.VERSION.SDK_INT;

        if (bleApp.getHashMapServerDetails() != null) {

            PlateServerDetails plateServerDetails = bleApp.getHashMapServerDetails().get(plateDetail.getPlateId());


            if (plateServerDetails != null) {
                DatabaseReference mDatabase = FirebaseDatabase.getInstance()
                        .getReference("plates/" + plateDetail.getPlateId()).child("connectedUsers");

                StoreServerSataObj storeServerSataObj = new StoreServerSataObj();
                Map<String, Object> disMap = storeServerSataObj.toMap();

                disMap.put("device", Utilities.deviceDetails(activity));
                disMap.put("user", sharedPreferencesManager.getPreferenceValueString("mobileNo").substring(3));
                disMap.put("name", sharedPreferencesManager.getPreferenceValueString("firstName")
                        + " " + sharedPreferencesManager.getPreferenceValueString("lastName")+ " - "+ sharedPreferencesManager.getPreferenceValueString("city"));
                // Same shape as the onDisconnect map, so observeServer on clients reacts the same
                // way to either write.
                disMap.put("lastTimestamp", ServerValue.TIMESTAMP);
                disMap.put("timestamp", 0);
                disMap.put("version", "2");


                mDatabase.child("server").setValue(disMap);


                // cancel stops future runs and purge clears cancelled tasks from the queue; a
                // cancelled Timer cannot be reused, which is why each store call installs a new
                // one.
                if (plateServerDetails.getTimeStoredData() != null) {
                    plateServerDetails.getTimeStoredData().cancel();
                    plateServerDetails.getTimeStoredData().purge();
                }


                bleApp.getHashMapServerDetails().remove(plateDetail.getPlateId());

                Log.d("Disconnect1111", plateServerDetails.getPlateId()+"--"+bleApp.getHashMapServerDetails().size()+"--"+plateDetail.getPlateId());
            }

        }


    }


    /**
     * Client counterpart of storeServerData, with the entry under client/<user>; it does nothing
     * at all without an active network connection.
     */
    public void storeClientData(final PlateDetail plateDetail, final Activity activity) {
        if(!checkInternetConnection(activity)){
            return;
        }
        // Sets the instance field the heartbeat task reads below.
        sharedPreferencesManager= SharedPreferencesManager.getInstance(activity);


        final DatabaseReference mDatabase = FirebaseDatabase.getInstance()
                .getReference("plates/" + plateDetail.getPlateId()).child("connectedUsers");


        final StoreServerSataObj storeServerSataObj = new StoreServerSataObj();
        final Map<String, Object> updateServerToUid = storeServerSataObj.toMap();

        updateServerToUid.put("device", Utilities.deviceDetails(activity));
        updateServerToUid.put("user", sharedPreferencesManager.getPreferenceValueString("mobileNo").substring(3));
        updateServerToUid.put("name", sharedPreferencesManager.getPreferenceValueString("firstName")
                + " " + sharedPreferencesManager.getPreferenceValueString("lastName")+ " - "+ sharedPreferencesManager.getPreferenceValueString("city"));

        updateServerToUid.put("timestamp", ServerValue.TIMESTAMP);
        updateServerToUid.put("lastTimestamp", null);
        updateServerToUid.put("version", "2");


        // The key is the trimmed mobile number, so a user has one client entry per plate and
        // reconnecting overwrites it.
        mDatabase.child("client/" + sharedPreferencesManager.getPreferenceValueString("mobileNo").substring(3)).setValue(updateServerToUid);

        // Unlike the live entry this map has no "name", and since setValue replaces the node, the
        // name is gone once the offline entry is applied.
        final Map<String, Object> disMap = storeServerSataObj.toMap();
        disMap.put("device", Utilities.deviceDetails(activity));
        disMap.put("user", sharedPreferencesManager.getPreferenceValueString("mobileNo").substring(3));
        disMap.put("timestamp", 0);
        disMap.put("lastTimestamp", ServerValue.TIMESTAMP);
        disMap.put("version", "2");

        mDatabase.child("client/" + sharedPreferencesManager.getPreferenceValueString("mobileNo").substring(3)).onDisconnect().setValue(disMap);


        if (bleApp.getHashMapServerDetails() != null) {
            PlateServerDetails plateServerDetails = bleApp.getHashMapServerDetails().get(plateDetail.getPlateId());
            if (plateServerDetails != null) {
                // Same timer handling as in storeServerData: without an entry for the plate no
                // Timer is set and no heartbeat starts.
                plateServerDetails.setTimeStoredData(new Timer());
            }
            bleApp.getHashMapServerDetails().put(plateDetail.getPlateId(), plateServerDetails);
        }


        if (bleApp.getHashMapServerDetails() != null) {
            PlateServerDetails plateServerDetails = bleApp.getHashMapServerDetails().get(plateDetail.getPlateId());
            if (plateServerDetails != null) {
                // The task reads the preference on every run, so it always writes under the number
                // stored at that moment.
                plateServerDetails.getTimeStoredData().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mDatabase.child("client/" + sharedPreferencesManager.getPreferenceValueString("mobileNo").substring(3)).setValue(updateServerToUid);
                        Log.d("ServerValues", updateServerToUid.toString());
                    }
                }, 20000, 20000);

            }
            bleApp.getHashMapServerDetails().put(plateDetail.getPlateId(), plateServerDetails);

        }


    }

    /**
     * Detaches the plate's channel listener, writes the offline client entry, stops the heartbeat
     * and drops the plate's state; if OperatePlateActivity.getInstance() returns a screen, it also
     * closes that screen and shows a notice.
     */
    public static void disconnectClient(final PlateDetail plateDetail, final Activity activity, final SharedPreferencesManager manager) {
        Log.d("InDisconnectClient", plateDetail.getPlateId());

        String androidID = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        int version = Build.VERSION.SDK_INT;


        // Preferences are read through the instance obtained for the given activity.
        final SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(activity);
        DatabaseReference mDatabase = FirebaseDatabase.getInstance()
                .getReference("plates/" + plateDetail.getPlateId()).child("connectedUsers");

        StoreServerSataObj storeServerSataObj = new StoreServerSataObj();
        Map<String, Object> disMap = storeServerSataObj.toMap();

        if (bleApp.getHashMapServerDetails() != null) {

            if ((bleApp.getHashMapServerDetails().get(plateDetail.getPlateId())) != null) {
                getPlateServerDetails = bleApp.getHashMapServerDetails().get(plateDetail.getPlateId());
                // dbRef is stored by the channel listener only after a message arrives, so before
                // that this detach step is skipped.
                dbRef = getPlateServerDetails.getDbRef();

                if (dbRef != null) {
                    Log.d("dbReference", dbRef.toString());
                    // Removes only the listener stored by the latest fetchDataFromServer call for
                    // this plate.
                    dbRef.removeEventListener(plateChannelListeners.remove(plateDetail.getPlateId()));
                }
            }
        }

        disMap.put("device", Utilities.deviceDetails(activity));
        disMap.put("user", sharedPreferencesManager.getPreferenceValueString("mobileNo").substring(3));
        disMap.put("name", sharedPreferencesManager.getPreferenceValueString("firstName")
                + " " + sharedPreferencesManager.getPreferenceValueString("lastName")+ " - "+ sharedPreferencesManager.getPreferenceValueString("city"));
        disMap.put("lastTimestamp", ServerValue.TIMESTAMP);
        disMap.put("timestamp", 0);
        disMap.put("version", "2");


        // The offline entry is written directly rather than left to the onDisconnect write queued
        // by storeClientData.
        mDatabase.child("client/" + sharedPreferencesManager.getPreferenceValueString("mobileNo").substring(3)).setValue(disMap);

        if (bleApp.getHashMapServerDetails() != null) {
            PlateServerDetails plateServerDetails = bleApp.getHashMapServerDetails().get(plateDetail.getPlateId());
            if (plateServerDetails != null) {
                if (plateServerDetails.getTimeStoredData() != null) {
                    plateServerDetails.getTimeStoredData().cancel();
                    plateServerDetails.getTimeStoredData().purge();
                }

                bleApp.getHashMapServerDetails().remove(plateDetail.getPlateId());
                if (OperatePlateActivity.getInstance() != null) {

                    // Records which plate was disconnected before its screen is finished.
                    sharedPreferencesManager.setPrefernceValueString("disconnectedPlateId", plateDetail.getPlateId());

                    OperatePlateActivity.getInstance().finish();

                    try {

                        // The dialog is attached to the passed activity, and any exception while
                        // building or showing it is printed and swallowed, so the disconnect
                        // itself has already completed.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
                        dialog.setMessage(activity.getResources().getString(R.string.server_disconnected));
                        dialog.setCancelable(false);
                        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert = dialog.create();

                        alert.setCancelable(false);

                        alert.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Watches the plate's server entry, and the listener stays attached after this returns.
     */
    public static void observeServer(final PlateDetail plateDetail, final Activity activity, final SharedPreferencesManager sharedPreferencesManager){
        DatabaseReference mDatabase = FirebaseDatabase.getInstance()
                .getReference("plates/" + plateDetail.getPlateId()).child("connectedUsers").child("server");

        mDatabase.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                StoreServerSataObj storeServerSataObj = dataSnapshot.getValue(StoreServerSataObj.class);
                // A nonzero lastTimestamp appears only in the offline maps, which set it to server
                // time; if the server is already offline when the listener attaches, the client
                // disconnects at once.
                if(storeServerSataObj!=null&&(storeServerSataObj.getLastTimestamp()!=0)){
                    disconnectClient(plateDetail,activity,sharedPreferencesManager);
                    bleApp = BleApp.newInstance();
                    final HashMap<String, PlateServerDetails> hashmapValue = bleApp.getHashMapServerDetails();
                    if (hashmapValue != null) {
                        if(hashmapValue.get(plateDetail.getPlateId())!=null){
                            hashmapValue.remove(plateDetail.getPlateId());
                        }
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Returns the listener so the caller can detach it; the lists are rebuilt only when something
     * under the client node changes, and the key ordering keeps the loop in key order.
     */
    public ValueEventListener getOnlineClientData(PlateDetail plateDetail, final BleAppCallback bleAppCallback) {
        return FirebaseDatabase.getInstance().getReference("plates/" + plateDetail.getPlateId()).child("connectedUsers").child("client").orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String, String> deviceList = new HashMap<>();
                HashMap<String, String> nameList = new HashMap<>();

                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Log.d("OnlineClientList", child.getKey() + "--" + child.child("lastTimestamp"));

                    // A client counts as online if its heartbeat is younger than 20 seconds of
                    // server time, which is this phone's clock plus serverOffset
                    if (!(child.child("timestamp").getValue() == null || ((System.currentTimeMillis() + serverOffset - Long.parseLong(child.child("timestamp").getValue().toString())) >= 20000)
                            || child.child("timestamp").getValue().toString().equals("0"))) {
                        // Example of the check above: with a phone clock of 1,000,000 and
                        // serverOffset -500, server time is 999,500; a timestamp of 985,000 is
                        // 14,500 old and online, while 979,000 is 20,500 old and offline. Online
                        // clients with a name go into nameList keyed by name, so equal names
                        // collapse into one, and the others go into deviceList keyed by their
                        // client key.
                        if(child.child("name").getValue() != null){
                            nameList.put(child.child("name").getValue().toString(), null);

                        }else {
                            deviceList.put(child.getKey(), null);
                        }
                    }

                }

                // deviceList arrives as the callback's clientList, and both maps hold only keys
                // with null values.
                bleAppCallback.fetchOnlineClientData(deviceList, nameList);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }


        });
    }


    /**
     * fetch(5) accepts cached values up to 5 seconds old, and activation runs when the fetch
     * completes whether it succeeded or not.
     */
    private static void initFirebaseRemoteConfig() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        firebaseRemoteConfig.fetch(5)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        firebaseRemoteConfig.activateFetched();
                    }
                });
    }

    /**
     * If the config has to be created here, the fetch is still running, so the value returned is
     * the last activated one, or "" when there is none.
     */
    public static String getConfigVersionCode() {
        if (firebaseRemoteConfig == null) {
            initFirebaseRemoteConfig();
        }
        return firebaseRemoteConfig.getString("android_latest_version_code");
    }

    /**
     * Same lazy setup and timing as getConfigVersionCode.
     */
    public static String getConfigVersionName() {
        if (firebaseRemoteConfig == null) {
            initFirebaseRemoteConfig();
        }
        return firebaseRemoteConfig.getString("android_latest_version_name");
    }



    public static boolean isAppLaunch() {
        return appLaunch;
    }

    public static void setAppLaunch(boolean appLaunch) {
        BleApp.appLaunch = appLaunch;
    }


    /**
     * True only when an active network exists and is both available and connected; any exception,
     * such as a missing permission, yields false.
     */
    public static boolean checkInternetConnection(Context c) {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            return conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable()
                    && conMgr.getActiveNetworkInfo().isConnected();

        } catch (Exception e) {
            return false;
        }
    }
}
