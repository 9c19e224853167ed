/*
 * Callbacks QrScanModel uses to report each network outcome. getPlateDetailSuccess pairs the
 * returned plate with the requested id, and plateImageDownloaded fires whatever the image
 * request's result.
 */
package zenbeno.in.letoilcontrol.ui.qr_code_scanner;

import zenbeno.in.letoilcontrol.model.DummyScannedQrCodeModel;
import zenbeno.in.letoilcontrol.model.Plate;
import zenbeno.in.letoilcontrol.model.PlateDetail;

public interface QrScanModelInterface {
    void getPlateDetailSuccess(Plate plate, String plateId);

    void plateImageDownloaded(PlateDetail plateDetail);

    void qrScanningCompleted(String plateStr);

    void qrScanningFailed();

    void dummyQrScanningCompleted(DummyScannedQrCodeModel dummyScannedQrCodeModels);

    void dummyQrScanningFailed();
}
