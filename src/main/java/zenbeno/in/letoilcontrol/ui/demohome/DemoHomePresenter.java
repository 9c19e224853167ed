/*
 * Acts as presenter for the demo home screen, joining the server's plate list with the local plate
 * database and with nearby BLE switches. Plate loading runs as a chain of model callbacks. Server
 * ids arrive in fetchIdsSuccessfully and each id's activation answer arrives in
 * plateActivationStatus. Once every id has answered, getAllPlatesDetailFromWeb downloads details
 * and images for plates missing from the database, and plateImageDownloaded or a failed
 * getPlateDetailSuccess saves them and hands the view the stored list. A five-second scan then
 * finds switches advertising the filtered service; unknown ones are connected and asked for their
 * plate id in onDeviceReady, and the reply's MAC address is stored against that plate before
 * disconnecting. The lists platIds, arrayActivationStatus, downloadRequestIds and plates carry
 * this progress between callbacks, and the class also opens, shares and deletes media files and
 * listens to the home-intro-assets database node.
 */
package zenbeno.in.letoilcontrol.ui.demohome;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.ble2.BLECommand;
import zenbeno.in.letoilcontrol.ble2.UUIDHelper;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitch;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchManager;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchManagerCallbacks;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchesBLEManager;
import zenbeno.in.letoilcontrol.ble3.utils.Utils;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.db.PlateHelper;
import zenbeno.in.letoilcontrol.model.Media;
import zenbeno.in.letoilcontrol.model.Plate;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.storage.FileUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import no.nordicsemi.android.ble.utils.ParserUtils;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Implements the switch callbacks so connections made through connectBle report back here, and the
 * model interface so every DemoHomeModel result comes back to the overrides below.
 */
public class DemoHomePresenter implements LetoileSwitchManagerCallbacks,DemoHomeModelInterface{

    private final Context context;
    /**
     * Addresses already handled by processScannedResult; a repeated address is skipped there, and
     * connectBle refuses any address not in this list.
     */
    public ArrayList<String> scannedDevices;
    private final Activity activity;
    private DemoHomeModel demoHomeModel;
    private SharedPreferencesManager sharM;
    /**
     * Plate details collected in the current download round; their count is compared with
     * downloadRequestIds to tell when the round is complete.
     */
    private ArrayList<PlateDetail>plates;
    private PlateHelper plateHelper;
    /**
     * Set by startScan and cleared by stopScan or a failed scan, so overlapping scan requests
     * start the scanner only once.
     */
    private boolean isScanning = false;
    /**
     * Plate ids last received from the server; their count is the target for activation answers
     * and is passed to the view whenever a scan stops.
     */
    ArrayList<String> platIds = new ArrayList<>();
    private DemoHomeView demoHomeView;
    /**
     * Ids requested in the current round because the database holds no plate for them; failed ids
     * are removed so the round can still finish.
     */
    private ArrayList<String> downloadRequestIds = new ArrayList<>();
    /**
     * Latest database snapshot handed to the view.
     */
    private ArrayList<PlateDetail>downloadedPlates;
    /**
     * Ids whose activation status has arrived; the detail round waits until its size equals the
     * size of platIds.
     */
    private ArrayList<String> arrayActivationStatus;
    private DatabaseReference mDatabase;
    private ValueEventListener videoListener;
    /**
     * Read only by scanNearByPlates; written by checkBluetooth and by the adapter state receiver.
     */
    private boolean isBluetoothEnabled = false;
    /**
     * Service UUID built by UUIDHelper from FFE0; startScan reports only devices advertising it.
     */
    private ParcelUuid mUuid;
    BluetoothLeScannerCompat scanner;
    private BleApp bleApp;
    /**
     * Holds one switch entry per scanned address; the connect, write and disconnect helpers look
     * switches up in it by address.
     */
    private final LetoileSwitchesBLEManager letoileSwitchesBLEManager;


    /**
     * The model gets this presenter as its callback target. With isFromSelectMode a five-second
     * scan is attempted at once; otherwise scanning waits until the plate list is ready or
     * Bluetooth turns on.
     */
    public DemoHomePresenter(DemoHomeView demoHomeView, Activity activity,boolean isFromSelectMode) {
        this.demoHomeView = demoHomeView;
        this.context = activity;
        this.activity = activity;
        this.arrayActivationStatus = new ArrayList<>();
        this.demoHomeModel = new DemoHomeModel(this);
        this.plates = new ArrayList<>();
        plateHelper = PlateHelper.getInstance(activity);
        sharM = new SharedPreferencesManager(activity);
        scanner = BluetoothLeScannerCompat.getScanner();
        scannedDevices = new ArrayList<>();
        mUuid = new ParcelUuid(UUIDHelper.uuidFromString("FFE0"));

        letoileSwitchesBLEManager = LetoileSwitchesBLEManager.newInstance();
        // isBluetoothEnabled is still false here, so checkBluetooth() sets it before the scan.
        if(isFromSelectMode){
            checkBluetooth();
            scanNearByPlates(5L);
        }

    }


    /**
     * Chooses where plate ids come from. With an empty database the server is asked. When offline,
     * the locally stored ids go to fetchStorePlateIds. When online with a non-empty database, the
     * server is asked again only if the number of known server ids differs from the stored count.
     * For example, two stored plates and platIds still empty after start-up gives 0 != 2, so ids
     * are fetched. With equal counts nothing is fetched and no callback follows.
     */
    public void getMyPlate(Activity activity){
        // Cleared first because plateActivationStatus counts answers against platIds, and leftover
        // entries would end the wait early.
        arrayActivationStatus = new ArrayList<>();
        if(plateHelper != null){
            ArrayList<PlateDetail> plateDtl = plateHelper.getAllPlates();
            if(plateDtl.size() == 0){
                demoHomeModel.fetchPlateIds(activity);
            }else {
                if(!Utilities.isNetworkAvailable(activity)){
                    ArrayList<PlateDetail> plateDetail = plateHelper.getAllPlates();
                    ArrayList<String> storePlateID = new ArrayList<>();
                    for(int i = 0; i<plateDetail.size();i++){
                        storePlateID.add(plateDetail.get(i).getPlateId());
                    }
                    demoHomeModel.fetchStorePlateIds(activity,storePlateID);
                }else {
                    if(platIds.size() != plateDtl.size() ){
                        demoHomeModel.fetchPlateIds(activity);
                    }
                }
            }
        }
    }

    @Override
    public void getPlateDetailSuccess(Plate plateTemp, String plateId) {

        // An empty error description means success; only the first entry of the plate details is
        // used. plateId is the requested plate id, kept in downloadRequestIds until its result is
        // in.
        if(plateTemp.getErrorDesc().equals("")) {
            PlateDetail plate = plateTemp.getPlateDetails().get(0);
            // The thumbnail address and both local file names are derived from the plate id; an id
            // P1 gives P1.png and THUMB_P1.jpg in the app's files directory.
            String imageUrl = "http://storage.example/platethumbs/" + plate.getPlateId() + ".jpg";
            plate.setThumbUrl(imageUrl);
            String pngPath = activity.getFilesDir() + "/" + plate.getPlateId() + ".png";
            String thumbPath = activity.getFilesDir() + "/" + "THUMB_" + plate.getPlateId() + ".jpg";
            plate.setLocalImagePath(pngPath);
            plate.setLocalThumbPath(thumbPath);
            // A plate without a background image address gets one derived from its id as well.
            if(plate.getBgImageUrl().equals("")) {
                plate.setBgImageUrl("http://storage.example/bgimage/" + plate.getPlateId() + ".jpg");
            }
            // Both downloads start here, but the plate joins the round only when the model reports
            // back through plateImageDownloaded.
            demoHomeModel.downloadPlateFullImage(plate);
            demoHomeModel.downloadPlateThumb(plate);
        }else {
            // A failed plate still counts as finished. Once every pending id left has its plate
            // downloaded, those plates are saved and the view gets what the database holds.
            downloadRequestIds.remove(plateId);
            if(downloadRequestIds.size() == plates.size()){
                for(PlateDetail plt: plates){
                    plateHelper.insertOrUpdate(plt);
                }
                downloadedPlates = plateHelper.getAllPlates();
                demoHomeView.allPlatesDataDownloadCompleted(downloadedPlates);
            }
        }

    }

    @Override
    public void fetchIdsFailed(String s) {

    }

    /**
     * Replaces platIds with the server list. An empty list only ends the view's scan progress with
     * a count of zero. Otherwise, stored plates that the server no longer lists are deleted, and
     * then every id is checked for activation status.
     */
    @Override
    public void fetchIdsSuccessfully(ArrayList<String> plates)
    {

        platIds = plates;
        if(platIds.size() != 0){
            Log.d("DemoHomePresenterIds",platIds.size()+"--"+plateHelper.getAllPlates().size());
            // Stale plates are searched for only when the counts differ, so a stored plate swapped
            // for a different one with the same total is kept by this step.
            if(platIds.size() != plateHelper.getAllPlates().size()){
                // getAllPlates() is read again on each pass, so after a delete the next plate
                // moves into index i, and i-- makes the loop examine it. With stored A, B, C and
                // server ids [C]: A is deleted and i returns to 0, B is deleted and i returns to
                // 0, C is kept, and the loop ends.
                for (int i = 0; i<plateHelper.getAllPlates().size();i++){
                    if(!platIds.contains(plateHelper.getAllPlates().get(i).getPlateId())){
                        plateHelper.delete(plateHelper.getAllPlates().get(i).getPlateId());
                        getAllPlatesDetailFromWeb();
                        i--;
                    }
                }

            }
            // Each id's answer comes back through plateActivationStatus.
            demoHomeModel.fetchActivateStatusIds(platIds,activity,plates);
        }else{
            demoHomeView.stopScanningProgress(platIds.size());
        }

    }

    /**
     * Collects a plate whose image download finished. When the collected count reaches the pending
     * count, every plate is written to the database, the view gets the full stored list, and a
     * five-second scan starts so switches can be matched to the stored plates. With three pending
     * ids, the third call does this.
     */
    @Override
    public void plateImageDownloaded(PlateDetail mPlate) {
        plates.add(mPlate);
        if(plates.size() == downloadRequestIds.size()){
            for(PlateDetail plt: plates){
                plateHelper.insertOrUpdate(plt);
            }
            downloadedPlates = plateHelper.getAllPlates();
            demoHomeView.allPlatesDataDownloadCompleted(downloadedPlates);
            scanNearByPlates(5L);
        }


    }

    /**
     * Records the media in preferences keyed by its title, so two items sharing a title keep only
     * the last one. It then tells the view and logs the download as a user activity.
     */
    @Override
    public void mediaSuccess(Media media) {
        sharM.setDownloadedMedia(media.getTitle(),media);
        demoHomeView.mediaDownloadedStatus(media);
        Utilities.fireStoreActivities(activity,"Marketing material download","Downloaded " + media.getTitle()+ " in MyLetoile");
    }

    @Override
    public void mediaFailed() {
        demoHomeView.mediaDownloadFail();
    }

    /**
     * Stores 1 or 0 in preferences under the plate id itself. Answers are counted by list size, so
     * the detail round starts when the last outstanding answer makes the sizes equal. The plate
     * list is refreshed after every answer.
     */
    @Override
    public void plateActivationStatus(boolean isActive,String id) {
        arrayActivationStatus.add(id);
        sharM.setInt(id,isActive ? 1 : 0);
        Log.d("DemoHomePresenter",platIds.size()+"--"+arrayActivationStatus.size());
        if(platIds.size()  == arrayActivationStatus.size() ){
            getAllPlatesDetailFromWeb();
        }
        demoHomeView.refreshPlateList();

    }

    @Override
    public void fetchDataSuccessfully(String plateId, StoreServerSataObj storeServerSataObj) {
        demoHomeView.fetchDataSuccesfully(plateId,storeServerSataObj);
    }

    @Override
    public void fetchDataFailed(String failed) {
        demoHomeView.fetchDataFailed(failed);
    }

    /**
     * Removes the plate from the database and then its preference entry before telling the view.
     */
    @Override
    public void qrScanningDeletedCompleted(String plateId) {
        plateHelper.delete(plateId);
        sharM.removeSharePrefernces(plateId);
        demoHomeView.qrScanningDeletedCompleted();
    }

    @Override
    public void qrScanningDeletedFailed() {
        demoHomeView.qrScanningDeletedFailed();
    }


    /**
     * Starts a round by replacing downloadRequestIds and plates, then queues a detail download for
     * each server id that has no stored plate. If none are missing, it serves the database
     * contents straight away.
     */
    public void getAllPlatesDetailFromWeb() {
        // A round starts only once every id has its activation answer, so a plate deleted in
        // fetchIdsSuccessfully starts no round of its own besides the one that follows.
        if(platIds.size() != arrayActivationStatus.size()){
            return;
        }
        downloadRequestIds = new ArrayList<>();
        plates = new ArrayList<>();
        for(String s :platIds){
            // An empty id on the returned detail is taken to mean that no plate with this id is
            // stored.
            PlateDetail plate = plateHelper.getPlateDetail(s);
            String id = plate.getPlateId();
            if(id.isEmpty()){
                downloadRequestIds.add(s);
            }
        }
        // Nothing to download, so the view gets the stored plates and a five-second scan starts,
        // the same end state as a completed round.
        if(downloadRequestIds.size() == 0){
            Log.d("PlateUID","db");
            downloadedPlates = plateHelper.getAllPlates();
            demoHomeView.allPlatesDataDownloadCompleted(downloadedPlates);

            scanNearByPlates(5L);

        }else {
            // Each detail result comes back through getPlateDetailSuccess along with the id it was
            // requested for.
            for(String s : downloadRequestIds){
                if(s != null){
                    demoHomeModel.downloadPlateDetails(s);
                }
            }
        }

    }

    /**
     * Dispatches a switch reply given as a hex string. The first two characters choose the handler
     * and are compared in lower case, so A2 and a2 both match. An a2 reply goes on only when
     * Utilities.matchChequeSum accepts it, a 06 reply carries a plate id, and any other prefix is
     * dropped. A string shorter than two characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public void processTheResponse(String rawResponse,String macAddress) {

        String responseId = rawResponse.substring(0, 2);

        switch (responseId.toLowerCase()) {
            case "a2":
                if (!Utilities.matchChequeSum(rawResponse)) {break;}            //Check Cheque Sum
                plateControlCommand(rawResponse,macAddress);
                break;
            case "06":
                checkPlateIdAndStoreMacId(rawResponse,macAddress);
                break;
        }

    }

    private void plateControlCommand(String rawResponse,String macAddress) {

    }

    /* Reads the plate id from the raw response and stores the MAC address against the matching plate */
    private void checkPlateIdAndStoreMacId(String rawResponse,String macAddress) {

        // Utilities.renderPlateId reads the id out of the same raw hex string.
        String plate_ID = Utilities.renderPlateId(rawResponse);
        Calendar mCalendar = Calendar.getInstance();
        PlateDetail mPlate = plateHelper.getPlateDetail(plate_ID);
        // An empty id means no stored plate has that id, so a MAC address is written only for
        // plates already known. Marking the plate in range and saving it lets processScannedResult
        // find it by MAC on later scans.
        if (!mPlate.getPlateId().isEmpty()) {
            mPlate.setMacId(macAddress);
            mPlate.setInRangeStatus(1);
            plateHelper.insertOrUpdate(mPlate);
            // File logging runs only when the switchLogging preference holds the string true; the
            // same check guards every log file write in this class.
            if(sharM.getPreferenceValueString("switchLogging").equals("true")){
                FileUtils.generateFileOnMemory(context, Utilities.logFileName(), macAddress+" is saved against "+mPlate.getPlateId()+"| " + mCalendar.getTime());
            }

            // The view update is posted to the UI thread, so it runs there whichever thread
            // delivered the notification.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadedPlates = plateHelper.getAllPlates();
                    demoHomeView.allPlatesDataDownloadCompleted(downloadedPlates);
                }
            });
        } else if(!mPlate.getPlateId().isEmpty() && !mPlate.getMacId().isEmpty() ){
            if(sharM.getPreferenceValueString("switchLogging").equals("true"))
            FileUtils.generateFileOnMemory(context, Utilities.logFileName(), macAddress +" has Plate ID "+mPlate.getPlateId() +"| "+ mCalendar.getTime());
        }
    }

    public void removeInRangeStatusDB(){
        plateHelper.removeInRangeStatus();
    }

    public void fetchVideoData() {
        mDatabase = FirebaseDatabase.getInstance().getReference("home-intro-assets");
        // A value listener stays attached, so the view is called again on every change under
        // "home-intro-assets", not just once. A later call replaces it and
        // removeVideoListener() ends it.
        removeVideoListener();
        videoListener = mDatabase.orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<Media> arrayList = new ArrayList<>();
                // Each child becomes one Media, in key order. The thumbnail child is optional, but
                // title, type and url are read with toString() on their values, so a child missing
                // any of them throws inside the callback.
                for(DataSnapshot dtls: dataSnapshot.getChildren()){
                    Media media = new Media();
                    if(dtls.hasChild("thumbnail")){
                        media.setThumbnail(dtls.child("thumbnail").getValue().toString());
                    }
                    media.setTitle(dtls.child("title").getValue().toString());
                    media.setType(dtls.child("type").getValue().toString());
                    media.setUrl(dtls.child("url").getValue().toString());
                    arrayList.add(media);
                }

                demoHomeView.fetchVideoDataSuccesfully(arrayList);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                demoHomeView.fetchVideoDataFailed(databaseError.getMessage());
            }
        });
    }

    /**
     * videoListener is set only after mDatabase, so this null check also keeps an unset mDatabase
     * from being used. Removal goes through an equal orderByKey query, which the database client
     * matches to the query the listener was added on.
     */
    public void removeVideoListener() {
        if (videoListener != null) {
            mDatabase.orderByKey().removeEventListener(videoListener);
        }
    }

    public void getMedia(Media media) {
        demoHomeModel.downloadMedia(media);

    }

    /**
     * setDataAndType replaces the Uri passed to the constructor, so the viewer receives the
     * FileProvider content Uri for the local file. The authority string must match a FileProvider
     * the app declares.
     */
    public void openVideoIntent(Media media) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getLocalMediaPath()));
        intent.setDataAndType(FileProvider.getUriForFile(activity, "in.letoile.myletoile.provider",
                new File(media.getLocalMediaPath())), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // setFlags replaces the whole flag set, leaving only the read grant that was added just
        // above.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no app can handle the intent, a toast is shown instead of the chooser.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(intent, "Open with"));
        }
        else {
            Toast.makeText(context, "Cannot handle this intent", Toast.LENGTH_SHORT).show();
        }

    }

    public void openPdfIntent(Media media) {
        File file = new File(media.getLocalMediaPath());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getLocalMediaPath()));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Up to and including Marshmallow (API 23) a file Uri is used; newer versions get a
        // FileProvider content Uri together with the read grant set above.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            }
            else{
            Uri photoURI = FileProvider.getUriForFile(activity,
            "in.letoile.myletoile.provider",
            file);
            intent.setDataAndType(photoURI, "application/pdf");
        }

        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(intent, "Open with"));
        }
        else {
            Toast.makeText(context, "Cannot handle this intent", Toast.LENGTH_SHORT).show();
        }
    }

    public void openImageIntent(Media media) {
        File file = new File(media.getLocalMediaPath());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The cut-off here is strictly below Marshmallow, so API 23 already gets the content Uri,
        // unlike in openPdfIntent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            intent.setDataAndType(Uri.fromFile(file), "image/*");
            } else {
            Uri photoURI = FileProvider.getUriForFile(activity,
            "in.letoile.myletoile.provider", file);
            intent.setDataAndType(photoURI, "image/*");
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(intent, "Open with"));
        }
        else {
            Toast.makeText(context, "Cannot handle this intent", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The view is told the delete succeeded whatever File.delete() returns, including when the
     * file is already gone.
     */
    public void deleteMedia(Media media) {
        File file = new File(media.getLocalMediaPath());
        Log.d("HomeMedia", "deleteMedia: "+media.getLocalMediaPath());
        file.delete();
        demoHomeView.deleteMediaSuccesfully(media);
    }

    /**
     * Shares the file as a content Uri stream with any MIME type, and sends the media title as
     * accompanying text.
     */
    public void shareMedia(Media media) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri = FileProvider.getUriForFile(activity, "in.letoile.myletoile.provider",
                new File(media.getLocalMediaPath()));
        Log.d("HomeMedia", "shareMedia: "+media.getLocalMediaPath());
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TEXT, media.getTitle());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(intent, "Share image using"));
    }

    public void generateTicket(String question, String userId, long contactNo, String name) {
        demoHomeModel.generateTicket(question,userId,contactNo,name);
    }

    /**
     * Calls BleApp.storeServerData with the final flag true whether or not BleApp already holds
     * server details.
     */
    public void storeServerData(PlateDetail plate,Activity activity) {

        bleApp = BleApp.newInstance();
        if(bleApp.getHashMapServerDetails() == null){
            BleApp.storeServerData(plate,activity,sharM,true);
        }else {
            if(bleApp.getHashMapServerDetails() != null){
                BleApp.storeServerData(plate,activity,sharM,true);
            }
        }
    }

    public void getServerData(PlateDetail plate,Activity activity) {
        demoHomeModel.getServerData(plate, activity);


    }


    public void storeClientDetails(PlateDetail plate,Activity activity) {
        bleApp = BleApp.newInstance();
        bleApp.storeClientData(plate,activity);
    }

    public void deleteScannedPlate(PlateDetail plate){
         demoHomeModel.deleteScannedPlate(plate);
    }


    /**
     * Connection lifecycle callbacks for switches connected through connectBle; this one and the
     * next two only log.
     */
    @Override
    public void onDeviceConnecting(@NonNull BluetoothDevice device) {
        Log.d("BLE333", "Connecting to device ==> " + device.getAddress());
    }

    @Override
    public void onDeviceConnected(@NonNull BluetoothDevice device) {
        Log.d("BLE333", "Connected to device ==> " + device.getAddress());
    }

    @Override
    public void onDeviceDisconnecting(@NonNull BluetoothDevice device) {
        Log.d("BLE333", "Disconnecting device ==> " + device.getAddress());

    }

    /**
     * Every disconnection is written to the log file when switchLogging is on, including the one
     * requested after each reply.
     */
    @Override
    public void onDeviceDisconnected(@NonNull BluetoothDevice device) {
        Log.d("BLE333", "Disconnected device ==> " + device.getAddress());
        Calendar mCalendar = Calendar.getInstance();
        if(sharM.getPreferenceValueString("switchLogging") .equals("true")){
            FileUtils.generateFileOnMemory(context, Utilities.logFileName(),"Disconnected device "+device.getAddress()+"| "+mCalendar.getTime());
        }
    }

    @Override
    public void onLinkLossOccurred(@NonNull BluetoothDevice device) {
        Log.d("BLE333", "Link Loss Occurred for device ==> " + device.getAddress());

    }

    @Override
    public void onServicesDiscovered(@NonNull BluetoothDevice device, boolean optionalServicesFound) {
        Log.d("BLE333", "onServicesDiscovered for device ==> " + device.getAddress());
    }

    /**
     * Called once a switch is connected and set up. The switch is sent the 06000603 command to ask
     * for its plate id, and the reply arrives in onNotificationDataRecieved, where it is handled
     * as a 06 response.
     */
    @Override
    public void onDeviceReady(@NonNull BluetoothDevice device) {
        Log.d("BLE333", "onDeviceReady for device ==> " + device.getAddress());

        Calendar mCalendar = Calendar.getInstance();
        if(sharM.getPreferenceValueString("switchLogging") .equals("true")){
            FileUtils.generateFileOnMemory(context, Utilities.logFileName(),"Connected to "+device.getAddress()+"| "+mCalendar.getTime());
            FileUtils.generateFileOnMemory(context, Utilities.logFileName(),"Asking Plate ID to "+device.getAddress()+ "| "+mCalendar.getTime());
        }
        // Passing the address lets sendWriteCmd find this switch's manager.
        sendWriteCmd("06000603",device.getAddress());
    }

    @Override
    public void onBondingRequired(@NonNull BluetoothDevice device) {

    }

    @Override
    public void onBonded(@NonNull BluetoothDevice device) {

    }

    @Override
    public void onBondingFailed(@NonNull BluetoothDevice device) {

    }

    @Override
    public void onError(@NonNull BluetoothDevice device, @NonNull String message, int errorCode) {

    }

    @Override
    public void onDeviceNotSupported(@NonNull BluetoothDevice device) {
        Log.d("BLE", "onDeviceNotSupported for device ==> " + device.getAddress());

    }

    /**
     * Each notification is treated as the single reply of a connection: it is converted to hex and
     * processed, and the switch is then disconnected straight away.
     */
    @Override
    public void onNotificationDataRecieved(@NonNull BluetoothDevice device, @NonNull byte[] data) {
        Log.d("BLE", "onNotificationDataRecieved data ==> " + ParserUtils.parse(data));
        Log.d("responseDemoHome ", ParserUtils.parse(data) + " from " + device.getAddress());
        processTheResponse(BLECommand.bytesToHex(data),device.getAddress());   //Process the data coming back from the plate.
        sendDisconnectCmd("",device.getAddress());

    }

    /**
     * Returns early while a scan is running, so the callback is not registered twice. Low-latency
     * mode with a 500 ms report delay and no hardware batching delivers results in batches through
     * onBatchScanResults, and only devices advertising mUuid pass the filter.
     */
    public void  startScan(){
        if (isScanning) {
            return;
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(500)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        List<ScanFilter> filters = new ArrayList<>();
        filters.add(new ScanFilter.Builder().setServiceUuid(mUuid).build());
        scanner.startScan(filters, settings, scanCallback);
        isScanning = true;
    }

    /**
     * The view is told the scan ended, with the server id count, even when no scan was running, as
     * happens after a failed scan.
     */
    public void  stopScan(){
        if (isScanning) {
            scanner.stopScan(scanCallback);
            isScanning = false;
        }
        demoHomeView.stopScanningProgress(platIds.size());

    }

    /**
     * Single results and batched results both go through processScannedResult.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, @NonNull ScanResult result) {
            Log.d("BLE", "== onScanResult ==");
            Log.d("BLE", result.toString());
            processScannedResult(result);

        }

        @Override
        public void onBatchScanResults(@NonNull List<ScanResult> results) {
            Log.d("BLE", "== onBatchScanResults ==");
            for (ScanResult result : results) {
                Log.d("BLE2", result.toString());
                processScannedResult(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.d("BLE", "== onScanFailed ==");
            // Clearing the flag lets the next startScan try again; the pending timer of
            // scanNearByPlates still calls stopScan, which informs the view.
            isScanning = false;
        }
    };

    /**
     * Handles only devices named Letoile_V21, Letoile_V22 or HMSoft, and each address only once
     * per scannedDevices. The device is registered with the switch manager first so connectBle can
     * find it. If no stored plate has its MAC, it is connected right away to learn its plate id. A
     * known plate is connected after 10 seconds only when its autoConnect value is 1; otherwise it
     * is just logged.
     */
    private void processScannedResult(ScanResult result) {
        BluetoothDevice device = result.getDevice();
        Log.d("BLE1122","Device Name ==> "  +  device.getName());
        String deviceAddress = device.getAddress();
        // Devices reporting no name are skipped, even when they pass the service filter.
        if(device.getName() != null){
            String deviceName  = device.getName();
            Calendar mCalendar = Calendar.getInstance();
            if(deviceName.equals("Letoile_V21") ||deviceName.equals("Letoile_V22") || deviceName.equals("HMSoft") ) {
                if (!scannedDevices.contains(deviceAddress)) {
                    scannedDevices.add(deviceAddress);
                    letoileSwitchesBLEManager.addLetoileDevice(device);
                    PlateDetail plate = plateHelper.getPlateByMacId(deviceAddress);
                    Log.d("scanResult123",result.toString());
                    if(sharM.getPreferenceValueString("switchLogging").equals("true")){
                        FileUtils.generateFileOnMemory(context, Utilities.logFileName(),"Found device : "+result.toString()+"| "+mCalendar.getTime());
                    }
                    // An empty MAC on the returned plate is taken to mean that no stored plate has
                    // this address.
                    if (plate.getMacId().equals("")) {
                        if(sharM.getPreferenceValueString("switchLogging").equals("true")){
                            FileUtils.generateFileOnMemory(context, Utilities.logFileName(),deviceAddress + " doesn't exist in db. Try to connect. | "+mCalendar.getTime());
                            FileUtils.generateFileOnMemory(context, Utilities.logFileName(),"Connecting "+deviceAddress+ "| "+mCalendar.getTime());
                        }
                        connectBle(deviceAddress);
                    } else {
                        Log.d("scanResult","FoundInDb "+deviceAddress) ;
                        if(plate.getAutoConnect() == 1 ) {
                            // new Handler() binds to the looper of the thread running this
                            // callback, and connectBle runs on it after 10000 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bleApp = BleApp.newInstance();
                                    if(plate.getMacId()!= null) {
                                        connectBle(plate.getMacId());
                                    }
                                }
                            }, 10000L);
                        }
                        if(sharM.getPreferenceValueString("switchLogging").equals("true")){
                            FileUtils.generateFileOnMemory(context, Utilities.logFileName(),plate.getMacId() + " exist in db. Ignore.| "+mCalendar.getTime());
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers on the Application context for adapter state changes and, on Marshmallow and
     * above, for location mode changes. Each call must be paired with unregisterBroadcastReceivers
     * on the same application, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    void registerBroadcastReceivers(@NonNull final Application application) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        application.registerReceiver(mBluetoothStateBroadcastReceiver, filter);
        if (Utils.isMarshmallowOrAbove()) {
            application.registerReceiver(mLocationProviderChangedReceiver, new IntentFilter(LocationManager.MODE_CHANGED_ACTION));
        }
    }

    void unregisterBroadcastReceivers(@NonNull final Application application) {
        application.unregisterReceiver(mBluetoothStateBroadcastReceiver);
        if (Utils.isMarshmallowOrAbove()) {
            application.unregisterReceiver(mLocationProviderChangedReceiver);
        }
    }

    private final BroadcastReceiver mLocationProviderChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Utils.isLocationEnabled(context);
        }
    };

    /**
     * Turning Bluetooth on starts a five-second scan. Missing extras default to STATE_OFF.
     */
    private final BroadcastReceiver mBluetoothStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            final int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    Log.d("Bluetooth", "Bluetooth is ON");
                    isBluetoothEnabled = true;
                    scanNearByPlates(5L);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                case BluetoothAdapter.STATE_OFF:
                    // Both TURNING_OFF and OFF arrive while Bluetooth switches off, so the scan is
                    // stopped only at the first of them: a change from ON to TURNING_OFF acts, and
                    // a change from TURNING_OFF to OFF is skipped.
                    if (previousState != BluetoothAdapter.STATE_TURNING_OFF && previousState != BluetoothAdapter.STATE_OFF) {
                        Log.d("Bluetooth", "Bluetooth is OFF");
                        stopScan();
                        isBluetoothEnabled = false;
                    }
                    break;
            }
        }
    };

    /**
     * Does nothing while isBluetoothEnabled is false. Otherwise it starts a scan and posts
     * stopScan on the main looper after seconds times 1000 ms, which is 5000 ms for the usual 5. A
     * call during a running scan still posts its own stop, so the earliest pending timer ends the
     * scan.
     */
    public void scanNearByPlates(long seconds){
        try {
            if (isBluetoothEnabled) {
                startScan();
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    Log.d("BLE", "== stopScan ==");
                    stopScan();
                }, seconds * 1000);
            }
        }catch (IllegalArgumentException e){
            Log.e("Error", "Exception caught as BLE scanning is already in progress");
        }
    }

    /**
     * Queues a direct connection rather than a background auto-connect, retried up to 3 times 500
     * ms apart and abandoned after 10000 ms; a null device is ignored. Results arrive through the
     * manager's callbacks.
     */
    public void reconnect(BluetoothDevice device, LetoileSwitchManager manager) {
        if (device != null) {
            manager.connect(device)
                    .retry(3, 500)
                    .useAutoConnect(false)
                    .timeout(10000L)
                    .enqueue();
        }
    }

    private void disconnect(LetoileSwitchManager manager) {
        manager.disconnect().enqueue();
    }

    /**
     * Connects only addresses seen by processScannedResult, and only when the switch manager
     * accepts this presenter as the callback target for that address; the switch is then looked up
     * again to get its device and manager.
     */
    public void connectBle(String deviceAddr){
        if(scannedDevices.contains(deviceAddr) && letoileSwitchesBLEManager.addLetoileManagerToDevice(deviceAddr,activity.getApplication(),this)) {
            LetoileSwitch letoileSwitch = letoileSwitchesBLEManager.getLetoileSwitch(deviceAddr);
            if (letoileSwitch != null) {
                reconnect(letoileSwitch.getDevice(), letoileSwitch.getManager());
            }
        }
    }

    /**
     * Switches are looked up by device address, which onDeviceReady() passes. An unknown address
     * is silently ignored.
     */
    public void sendWriteCmd(String command,String deviceAddress){
        LetoileSwitch letoileSwitch = letoileSwitchesBLEManager.getLetoileSwitch(deviceAddress);
        if (letoileSwitch != null) {
            LetoileSwitchManager manager = letoileSwitch.getManager();
            manager.sendData(command);
        }
    }

    /**
     * Queues a disconnect for the switch at that address; an unknown address is ignored.
     */
    public void sendDisconnectCmd(String command,String deviceAddress){
        LetoileSwitch letoileSwitch = letoileSwitchesBLEManager.getLetoileSwitch(deviceAddress);
        if (letoileSwitch != null) {
            LetoileSwitchManager manager = letoileSwitch.getManager();
            disconnect(manager);
        }
    }

    /**
     * Checks in order for BLE hardware, a Bluetooth adapter, and whether the adapter is on,
     * storing the answer in isBluetoothEnabled and returning it. It only reads state; when the
     * adapter is off, the flag becomes true later through the STATE_ON case of the state receiver.
     */
    public boolean checkBluetooth() {
        if (!activity.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            Log.e("POC", "BLE Not Supported");
            isBluetoothEnabled = false;
            return false;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e("POC", "Bluetooth Not Supported");
            isBluetoothEnabled = false;
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            Log.d("POC", "Bluetooth is off");
            Log.d("POC", "Enabling Bluetooth...");
            isBluetoothEnabled = false;
            return false;
        } else {
            Log.d("POC", "Bluetooth is already on");
            isBluetoothEnabled = true;
            return true;
        }

    }

}
