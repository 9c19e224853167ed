/*
 * Acts as the presenter between the QR scanner screen and QrScanModel, and turns a scanned string
 * into a plate ID and a mode. Demo IDs go to the model for storing, and dummy IDs go to it for
 * lookup. The model answers through the QrScanModelInterface callbacks, and these are relayed to
 * the QrScanView. When plate details come back with no error, it fills in image URLs and local
 * file paths, starts the full-image and thumbnail downloads, and saves the plate as activated in
 * the database and in shared preferences.
 */
package zenbeno.in.letoilcontrol.ui.qr_code_scanner;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.db.PlateHelper;
import zenbeno.in.letoilcontrol.model.DummyScannedQrCodeModel;
import zenbeno.in.letoilcontrol.model.Plate;
import zenbeno.in.letoilcontrol.model.PlateDetail;

public class QrScanPresenter implements QrScanModelInterface {
    private final QrScanView qrScanView;
    private QrScanModel qrScanModel;
    Activity qrScanActivityContext;
    private final PlateHelper plateHelper;
    private SharedPreferencesManager sharM;

    public QrScanPresenter(QrScanView qrScanView) {
        this.qrScanView = qrScanView;
        // The view must also be an Activity, or this cast throws ClassCastException; the same
        // object serves as context for the model, database helper and preferences.
        qrScanActivityContext = (Activity) qrScanView;
        qrScanModel = new QrScanModel(this, qrScanActivityContext);
        plateHelper = PlateHelper.getInstance(qrScanActivityContext);
        sharM = SharedPreferencesManager.getInstance(qrScanActivityContext);
    }

    /**
     * process the scanned data and redirect to the page according to the flag coming
     *
     * @param scannedQrString raw qr code data
     */
    public void processScanningResult(String scannedQrString) {
        // The scan must hold at least two '/'-separated segments: the last is the plate ID and the
        // one before it carries the mode. For example, "x/demo-1/P42" gives productId "P42" and
        // mode "demo-1", which is cut to "demo".
        String[] stingArrayDemoOrPlateId = scannedQrString.split("/");
        String productId = stingArrayDemoOrPlateId[stingArrayDemoOrPlateId.length - 1];
        String demoOrDummyStr = stingArrayDemoOrPlateId[stingArrayDemoOrPlateId.length - 2];
        demoOrDummyStr = demoOrDummyStr.split("-")[0];
        Log.d("demoOrDummyStr", demoOrDummyStr);
        // A mode other than "demo" or "dummy" is ignored and produces no callback to the view.
        if (demoOrDummyStr.equals("demo")) {
            qrScanModel.storeQrScannedResult(productId);

            Bundle params = new Bundle();
            params.putString("plate_id", productId);
            BleApp.mFirebaseAnalytics.logEvent("scan_qr", params);

        } else if (demoOrDummyStr.equals("dummy")) {
            qrScanModel.dummyQrScannedResult(productId);
        }
    }


    @Override
    public void qrScanningCompleted(String plateId) {
        // Passes the plate ID on to the model so it can download that plate's data.
        qrScanModel.downloadPlates(plateId);

    }

    @Override
    public void getPlateDetailSuccess(Plate plate, String plateId) {
        Log.d("PlateDetails", plate.toString());
        // An empty error description means the lookup succeeded; any other text reports a failed
        // scan to the view.
        if (plate.getErrorDesc().equals("")) {
            // Only the first plate detail of the response is used.
            PlateDetail plateDetail = plate.getPlateDetails().get(0);
            plateDetail.setThumbUrl("http://storage.example/platethumbs/" + plateDetail.getPlateId() + ".jpg");
            // The full image is kept as "<plateId>.png" and the thumbnail as "THUMB_<plateId>.jpg"
            // in the app's private files directory.
            plateDetail.setLocalImagePath(qrScanActivityContext.getFilesDir() + "/" + plateDetail.getPlateId() + ".png");
            plateDetail.setLocalThumbPath(qrScanActivityContext.getFilesDir() + "/THUMB_" + plateDetail.getPlateId() + ".jpg");

            Log.d("plateDetailsBgImgUrl", plateDetail.getBgImageUrl());

            // check the getBgImageUrl is blank and setting it
            if (plateDetail.getBgImageUrl().equals("")) {
                plateDetail.setBgImageUrl("http://storage.example/bgimage/" + plateDetail.getPlateId() + ".jpg");
            }
            // The plate is marked activated before it is saved, so the database row and the
            // preference entry both record status 1.
            plateDetail.setActivationStatus(1);
            qrScanModel.downloadPlateFullImage(plateDetail);
            qrScanModel.downloadPlateThumb(plateDetail);
            plateHelper.insertOrUpdate(plateDetail);

            // saving activation status as 1 to shared preference
            sharM.setInt(plateDetail.getPlateId(), 1);

        } else {
            qrScanView.qrScanningFailed();
        }
    }

    @Override
    public void plateImageDownloaded(PlateDetail plateDetail) {
        // Success reaches the view only through this image-download callback, not when the details
        // arrive.
        qrScanView.qrScanningCompleted();
    }

    @Override
    public void qrScanningFailed() {
        qrScanView.qrScanningFailed();
    }

    @Override
    public void dummyQrScanningCompleted(DummyScannedQrCodeModel body) {
        qrScanView.dummyQrScanningCompleted(body);
    }

    @Override
    public void dummyQrScanningFailed() {
        qrScanView.dummyQrScanningFailde();
    }
}
