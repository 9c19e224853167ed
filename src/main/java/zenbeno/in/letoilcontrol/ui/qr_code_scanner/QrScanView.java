/*
 * Callbacks through which the QR scan presenter reports real and dummy scan outcomes to the
 * screen.
 */
package zenbeno.in.letoilcontrol.ui.qr_code_scanner;

import zenbeno.in.letoilcontrol.model.DummyScannedQrCodeModel;

public interface QrScanView {

    void qrScanningCompleted();

    void qrScanningFailed();

    void dummyQrScanningCompleted(DummyScannedQrCodeModel dummyScannedQrCodeModel);

    void dummyQrScanningFailde();
}
