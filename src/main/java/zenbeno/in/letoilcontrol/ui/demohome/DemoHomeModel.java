/*
 * Wraps the plate server's Retrofit APIs and the Firebase Realtime Database for the demo home
 * screen, and reports every outcome through DemoHomeModelInterface. Each method starts one
 * asynchronous call, and its result comes back on a callback. The model shares the
 * SharedPreferencesManager field sharM across its methods. fetchPlateIds or fetchStorePlateIds
 * must run first, because getServerData and deleteScannedPlate read sharM and it is only set in
 * those two methods. Downloads write the response bytes to local paths taken from the PlateDetail
 * or Media object.
 */
package zenbeno.in.letoilcontrol.ui.demohome;

import android.app.Activity;
import android.util.Log;

import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.Media;
import zenbeno.in.letoilcontrol.model.Plate;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.model.ScannedQrCodeModel;
import zenbeno.in.letoilcontrol.model.TicketInfo;
import zenbeno.in.letoilcontrol.net.ApiClient;
import zenbeno.in.letoilcontrol.net.GenTicketApi;
import zenbeno.in.letoilcontrol.net.PlateApi;
import zenbeno.in.letoilcontrol.net.StoreScannedQrCodeApi;
import zenbeno.in.letoilcontrol.storage.FileUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DemoHomeModel {

    /**
     * Built once per model. genTicketApi uses the same base URL but is created in the constructor.
     */
    private final PlateApi plateApi = ApiClient.getClient("http://plates-server.example").create(PlateApi.class);
    private final GenTicketApi genTicketApi;
    private DemoHomeModelInterface demoHomeModelInterface;
    private DatabaseReference mDatabase;
    private SharedPreferencesManager sharM;
    private BleApp bleApp;
    /**
     * Created again on every deleteScannedPlate call, against a separate base URL.
     */
    private StoreScannedQrCodeApi storeScannedQrCodeApi;

    public DemoHomeModel(DemoHomeModelInterface demoHomeModelInterface) {
        this.demoHomeModelInterface = demoHomeModelInterface;
        genTicketApi = ApiClient.getClient("http://plates-server.example").create(GenTicketApi.class);
    }

    /**
     * Always calls plateImageDownloaded, whether the HTTP call succeeds, returns an error status
     * or fails outright, so the listener can move on either way. Only a successful response writes
     * the file, and the result of writeResponseBody is not checked.
     */
    public void downloadPlateFullImage(final PlateDetail plate) {
        Call<ResponseBody> call = plateApi.getPlateFullImage(plate.getBgImageUrl());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d("onResponse", "Success");
                    FileUtils.writeResponseBody(response.body(), plate.getLocalImagePath());
                    demoHomeModelInterface.plateImageDownloaded(plate);
                } else {
                    Log.d("onResponse", "Fail");
                    demoHomeModelInterface.plateImageDownloaded(plate);

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                demoHomeModelInterface.plateImageDownloaded(plate);
            }
        });
    }

    /**
     * Reuses the same full-image endpoint method with the thumbnail URL. No listener callback
     * fires in any case, so callers learn nothing about the outcome.
     */
    public void downloadPlateThumb(final PlateDetail plate) {
        Call<ResponseBody> call = plateApi.getPlateFullImage(plate.getThumbUrl());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d("onResponse", "Success");
                    FileUtils.writeResponseBody(response.body(), plate.getLocalThumbPath());
                } else {
                    Log.d("onResponse", "Fail");

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("onResponse", "Fail");
            }
        });
    }

    //download faq media
    public void downloadMedia(final Media media) {
        Call<ResponseBody> call = plateApi.getPlateFullImage(media.getUrl());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d("response", "" + response.body());
                    if (FileUtils.writeResponseBody(response.body(), media.getLocalMediaPath())) {
                        demoHomeModelInterface.mediaSuccess(media);
                    }
                } else {
                    Log.d("onResponse", "Fail");
                    demoHomeModelInterface.mediaFailed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("onResponse", "Fail");
                demoHomeModelInterface.mediaFailed();
            }
        });
    }

    /**
     * Only a successful response reaches the listener, with the requested plateId echoed back. An
     * error status or a network failure is only logged.
     */
    public void downloadPlateDetails(final String plateId) {
        Call<Plate> call = plateApi.getPlateDetailsBluetooth(plateId);
        call.enqueue(new Callback<Plate>() {
            @Override
            public void onResponse(Call<Plate> call, Response<Plate> response) {
                if (response.isSuccessful()) {
                    Plate plateApp = response.body();
                    demoHomeModelInterface.getPlateDetailSuccess(plateApp, plateId);
                    Log.d("downloadPlateDetails", "success" + response.body());
                }
            }

            @Override
            public void onFailure(Call<Plate> call, Throwable t) {
                Log.d("downloadPlateDetails", "fail");
                t.printStackTrace();
            }
        });
    }

    /**
     * The ticket response message is only logged; the interface gets no success or failure
     * callback.
     */
    public void generateTicket(String question, final String userId, long contactNo, final String name) {
        Call<TicketInfo> call = genTicketApi.getTicketInfoDetails(question, userId, contactNo, name);
        call.enqueue(new Callback<TicketInfo>() {
            @Override
            public void onResponse(Call<TicketInfo> call, Response<TicketInfo> response) {
                if (response.isSuccessful()) {
                    Log.d("response", "" + response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<TicketInfo> call, Throwable t) {
                Log.d("onFailure", "fail");
            }
        });
    }

    /**
     * Stores sharM for later calls and looks up users/<mobile number> in Firebase.
     */
    public void fetchPlateIds(Activity activity) {
        sharM = new SharedPreferencesManager(activity);
        // substring(3) drops the first three characters of the stored mobile number, so a
        // 13-character value leaves a 10-character key. A stored value shorter than three
        // characters would throw.
        mDatabase = FirebaseDatabase.getInstance().getReference("users").child(sharM.getPreferenceValueString("mobileNo").substring(3));

        // A single-value read returns the current children once and does not keep listening for
        // changes.
        mDatabase.child("plates").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<String> plateIds = new ArrayList<>();
                for (DataSnapshot plateSnapshot : dataSnapshot.getChildren()) {
                    // Only child keys of exactly 16 characters count as plate ids; any other child
                    // is skipped. An empty node yields an empty list, which is still passed to
                    // fetchIdsSuccessfully.
                    if (plateSnapshot.getKey().length() == 16) {
                        plateIds.add(plateSnapshot.getKey());
                    }
                }
                demoHomeModelInterface.fetchIdsSuccessfully(plateIds);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                demoHomeModelInterface.fetchIdsFailed(databaseError.getMessage());
            }
        });

    }

    /**
     * Skips Firebase and passes the given list straight through. It still sets sharM so that later
     * server-data and delete calls have preferences to read.
     */
    public void fetchStorePlateIds(Activity activity, ArrayList<String> storedPlateList) {
        sharM = new SharedPreferencesManager(activity);
        demoHomeModelInterface.fetchIdsSuccessfully(storedPlateList);
    }


    /**
     * Reports true for each entry of activePlates, in order. Ids in plateIds that are not in
     * activePlates get no callback.
     */
    public void fetchActivateStatusIds(ArrayList<String> plateIds, Activity activity, ArrayList<String> activePlates) {
        for (int i = 0; i < activePlates.size(); i++) {
            demoHomeModelInterface.plateActivationStatus(true, activePlates.get(i));
        }
    }

    /**
     * Reads plates/<plateId>/connectedUsers/server once. The listener gets the server object only
     * when its timestamp is positive; in every other case it gets null.
     */
    public void getServerData(final PlateDetail plate, final Activity activity) {

        // With no connection the result is the same null "out of time" report, so the caller
        // handles offline the same way as a missing server entry.
        if (BleApp.checkInternetConnection(activity.getApplicationContext())) {

            // A local reference that shadows the mDatabase field, so this call leaves the field
            // from fetchPlateIds untouched.
            final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("plates/" + plate.getPlateId()).child("connectedUsers");
            mDatabase.child("server").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Firebase maps the node onto the bean through its no-arg constructor and
                    // getters. A missing node gives null.
                    StoreServerSataObj serverSataObj = dataSnapshot.getValue(StoreServerSataObj.class);

                    if (serverSataObj != null) {

                        Log.d("mDatabase", mDatabase.toString());

                        long timeStamp = System.currentTimeMillis();


                        // serverOffset and the computed differences are used only for logging
                        // here; they do not affect which branch is taken.
                        long serverOffset = BleApp.newInstance().serverOffset;
                        Log.d("dataTimeStamp",System.currentTimeMillis()+"--"+serverSataObj.getTimestamp()+plate.getPlateId());
                        Log.d("dataTimeStamp2",timeStamp+"-"+serverSataObj.getTimestamp()+"="+(timeStamp - serverSataObj.getTimestamp()));
                        Log.d("dataTimeStamp3",timeStamp+"+"+serverOffset+"-"+serverSataObj.getTimestamp()+"="+ (timeStamp + serverOffset - serverSataObj.getTimestamp()));

                        // A node without a timestamp keeps the constructor default of 0, so it
                        // takes the else branch.
                        if (serverSataObj.getTimestamp() > 0) {

                                demoHomeModelInterface.fetchDataSuccessfully(plate.getPlateId(), serverSataObj);
                            Log.d("DemoHomeModelTime", "WithinTime");
                        } else {
                            // The else branch disconnects the client before reporting null, and
                            // passes sharM from an earlier fetch call.
                            BleApp.newInstance().disconnectClient(plate, activity, sharM);
                            Log.d("DemoHomeModelTime", "OutOfTime");
                            demoHomeModelInterface.fetchDataSuccessfully(plate.getPlateId(), null);
                        }
                    } else {

                        Log.d("DemoHomeModelTime", "OutOfTime");
                        demoHomeModelInterface.fetchDataSuccessfully(plate.getPlateId(), null);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    demoHomeModelInterface.fetchDataFailed(databaseError.getMessage());
                }
            });
        } else {
            Log.d("DemoHomeModelTime", "No Internet Connection");
            demoHomeModelInterface.fetchDataSuccessfully(plate.getPlateId(), null);
        }
    }

    /**
     * Asks the functions endpoint to remove this user's access to the plate, sending the action
     * name, the plate id and the trimmed mobile number. sharM must already be set by a fetch
     * method.
     */
    public void deleteScannedPlate(final PlateDetail plate) {
        storeScannedQrCodeApi = ApiClient.getClientNew("http://functions-host.example/").create(StoreScannedQrCodeApi.class);

        Call<ScannedQrCodeModel> call = storeScannedQrCodeApi.storeScannedQrCode("removeUserAccess", plate.getPlateId(), sharM.getPreferenceValueString("mobileNo").substring(3));
        call.enqueue(new Callback<ScannedQrCodeModel>() {
            @Override
            public void onResponse(Call<ScannedQrCodeModel> call, Response<ScannedQrCodeModel> response) {
                if (response.isSuccessful()) {
                    // Success is reported with the plate id, so the listener knows which plate to
                    // drop.
                    demoHomeModelInterface.qrScanningDeletedCompleted(plate.getPlateId());
                } else {
                    demoHomeModelInterface.qrScanningDeletedFailed();
                }
            }

            @Override
            public void onFailure(Call<ScannedQrCodeModel> call, Throwable t) {
                Log.d("onResponse", "Fail");
                demoHomeModelInterface.qrScanningDeletedFailed();

            }
        });
    }
}
