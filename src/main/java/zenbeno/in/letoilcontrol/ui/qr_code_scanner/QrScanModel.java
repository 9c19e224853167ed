/*
 * Runs the network calls behind a QR scan through Retrofit, each enqueued asynchronously, and
 * reports outcomes through QrScanModelInterface. Plate details and images come from one PlateApi
 * client built in the constructor; the stored-scan and dummy-scan clients are created on each
 * call. The stored-scan request sends the mobile number from shared preferences minus its first
 * three characters. Image downloads write response bodies to the local paths PlateDetail supplies,
 * and only the full-image download reports completion.
 */
package zenbeno.in.letoilcontrol.ui.qr_code_scanner;

import android.app.Activity;
import android.util.Log;

import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.DummyScannedQrCodeModel;
import zenbeno.in.letoilcontrol.model.Plate;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.model.ScannedQrCodeModel;
import zenbeno.in.letoilcontrol.net.ApiClient;
import zenbeno.in.letoilcontrol.net.DummyScannedQrCodeApi;
import zenbeno.in.letoilcontrol.net.PlateApi;
import zenbeno.in.letoilcontrol.net.StoreScannedQrCodeApi;
import zenbeno.in.letoilcontrol.storage.FileUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QrScanModel {
    /**
     * Created once per model and shared by the plate-detail, full-image and thumbnail requests.
     */
    private final PlateApi plateApi;
    private StoreScannedQrCodeApi storeScannedQrCodeApi;
    private DummyScannedQrCodeApi dummyScannedQrCodeApi;
    /**
     * Read only for the mobile number sent by storeQrScannedResult.
     */
    private SharedPreferencesManager sharM;
    private QrScanModelInterface qrScanModelInterface;

    public QrScanModel(final QrScanModelInterface qrScanModelInterface, Activity qrScanActivityContext) {
        this.qrScanModelInterface = qrScanModelInterface;
        plateApi = ApiClient.getClient("https://plates-test.example").create(PlateApi.class);
        sharM = new SharedPreferencesManager(qrScanActivityContext);
    }

    /**
     * Only logs the text and forwards it unchanged as the plate id.
     */
    public void downloadPlates(final String plateStr) {

        Log.d("plateStr", plateStr);
        downloadPlateDetails(plateStr);
    }

    /**
     * Only a successful response reaches getPlateDetailSuccess, with the requested id passed back.
     * Error statuses and transport failures report qrScanningFailed.
     */
    public void downloadPlateDetails(final String plateId) {
        plateApi.getPlateDetailsBluetooth(plateId).enqueue(new Callback<Plate>() {
            @Override
            public void onResponse(Call<Plate> call, Response<Plate> response) {
                if (response.isSuccessful()) {
                    Plate plateDetail = response.body();
                    qrScanModelInterface.getPlateDetailSuccess(plateDetail, plateId);
                    Log.d("Success", "success");
                } else {
                    qrScanModelInterface.qrScanningFailed();
                }

            }

            @Override
            public void onFailure(Call<Plate> call, Throwable t) {
                Log.d("Failed", "failed");
                t.printStackTrace();
                qrScanModelInterface.qrScanningFailed();

            }
        });
    }


    /**
     * plateImageDownloaded fires once the request ends, also when the request or the write to the
     * local image path fails, as the plate is already stored.
     */
    public void downloadPlateFullImage(final PlateDetail plateDetail) {
        // The plate's own URL selects what is fetched, which is how the same API method also
        // serves the thumbnail below.
        plateApi.getPlateFullImage(plateDetail.getBgImageUrl()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d("onResponse", "Success");
                    // The file is written before the callback, so a listener may read it once
                    // plateImageDownloaded arrives, provided the write succeeded.
                    FileUtils.writeResponseBody(response.body(), plateDetail.getLocalImagePath());
                    qrScanModelInterface.plateImageDownloaded(plateDetail);
                } else {
                    Log.d("onResponse", "Fail");
                    qrScanModelInterface.plateImageDownloaded(plateDetail);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                qrScanModelInterface.plateImageDownloaded(plateDetail);

            }
        });
    }

    /**
     * Fetches the thumbnail through the same full-image API method and writes it to the local
     * thumb path. No interface callback fires on any outcome, so nothing can wait for the
     * thumbnail; failures are only logged.
     */
    public void downloadPlateThumb(final PlateDetail plateDetail) {
        plateApi.getPlateFullImage(plateDetail.getThumbUrl()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d("onResponse", "Success");
                    FileUtils.writeResponseBody(response.body(), plateDetail.getLocalThumbPath());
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

    /**
     * Sends the fixed action "qrcodescan", the scanned text and the shortened mobile number. Any
     * HTTP response, error statuses included, reports qrScanningCompleted with the scanned text;
     * only a transport failure reports qrScanningFailed. A 13-character stored number is sent as
     * its last 10; fewer than three characters make substring throw before the request is made.
     */
    public void storeQrScannedResult(final String plateStr) {
        storeScannedQrCodeApi = ApiClient.getClientNew("https://functions.example/").create(StoreScannedQrCodeApi.class);
        storeScannedQrCodeApi.storeScannedQrCode("qrcodescan", plateStr, sharM.getPreferenceValueString("mobileNo").substring(3)).enqueue(new Callback<ScannedQrCodeModel>() {
            @Override
            public void onResponse(Call<ScannedQrCodeModel> call, Response<ScannedQrCodeModel> response) {
                qrScanModelInterface.qrScanningCompleted(plateStr);
            }

            @Override
            public void onFailure(Call<ScannedQrCodeModel> call, Throwable t) {
                Log.d("onResponse", "Fail");
                qrScanModelInterface.qrScanningFailed();
            }
        });

    }

    /**
     * A successful response body is passed on as is; the view reads getMessage() from it. An error
     * status reports dummyQrScanningFailed.
     */
    public void dummyQrScannedResult(final String plateStr) {
        // Builds a new client on each call; the action sent here is "qrcode", not the "qrcodescan"
        // of the stored-scan call.
        dummyScannedQrCodeApi = ApiClient.getClientForDummy("https://functions.example/").create(DummyScannedQrCodeApi.class);
        dummyScannedQrCodeApi.dummyScannerQrCode("qrcode", plateStr).enqueue(new Callback<DummyScannedQrCodeModel>() {
            @Override
            public void onResponse(Call<DummyScannedQrCodeModel> call, Response<DummyScannedQrCodeModel> response) {

                // Returning here keeps an error response from reaching the body read below.
                if (!response.isSuccessful()) {
                    qrScanModelInterface.dummyQrScanningFailed();
                    return;
                }
                DummyScannedQrCodeModel dummyScannedQrCodeModels = response.body();
                qrScanModelInterface.dummyQrScanningCompleted(dummyScannedQrCodeModels);
                // This log reads the body after it has already been passed to the listener.
                Log.d("DummyScannedQrCodeModel", dummyScannedQrCodeModels.getElectricianMobile());
            }

            // Transport failures take the same path as error statuses.
            @Override
            public void onFailure(Call<DummyScannedQrCodeModel> call, Throwable t) {
                qrScanModelInterface.dummyQrScanningFailed();
                Log.d("DummyScannedQrCodeModel", "Fail");
            }
        });
    }

}
