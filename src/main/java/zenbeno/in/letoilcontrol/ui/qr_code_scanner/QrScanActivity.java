/*
 * Hosts a ZXing camera scanner, started in onResume and stopped in onPause, and hands each decoded
 * text that has the expected plate URL form to the presenter. A progress overlay covers the screen
 * while the presenter works. Failure callbacks hide the overlay and resume the preview so another
 * code can be read. A completed plate scan hides it and shows the access-request dialog, and a
 * dummy scan shows a dialog built from the returned record.
 */
package zenbeno.in.letoilcontrol.ui.qr_code_scanner;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.utils.dialogue.CustomDialogBuilder;
import zenbeno.in.letoilcontrol.common.utils.dialogue.DummyPlateDailogBuilder;
import zenbeno.in.letoilcontrol.model.DummyScannedQrCodeModel;
import zenbeno.in.letoilcontrol.ui.demohome.DemoHomeActivity;

import com.google.zxing.Result;

import in.letoile.myletoile.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans QR codes with the camera. Plate codes of the expected host go to the presenter; any
 * other code sends the user back to demo home.
 */
public class QrScanActivity extends AppCompatActivity implements QrScanView, ZXingScannerView.ResultHandler {


    /**
     * After it delivers a result, the scanner waits for resumeCameraPreview(this) before decoding
     * again; both failure callbacks make that call.
     */
    private ZXingScannerView mScannerView;

    private Toolbar toolbar;
    private QrScanPresenter qrScanPresenter;
    private CustomDialogBuilder customDialogBuilder;
    private Dialog dialogCustom;
    private FrameLayout frameProgress;
    /**
     * Rebuilt for each dummy scan whose message is "success", since the dialog shows that scan's
     * record.
     */
    private DummyPlateDailogBuilder dummyPlateDailogBuilder;
    private Dialog dialogDummyPlate;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_qr_scan);
        setUpToolbar();
        qrScanPresenter = new QrScanPresenter(this);
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        contentFrame.addView(mScannerView);

        customDialogBuilder = new CustomDialogBuilder(this, getResources().getString(R.string.request_for_access_title), getResources().getString(R.string.request_for_access_msg));
        dialogCustom = customDialogBuilder.createDialog();


        frameProgress = findViewById(R.id.frameProgress);

        setListener();

    }

    /**
     * Leaving for demo home passes fromQr=true and finishes, so back does not reopen the scanner.
     */
    private void setListener() {
        customDialogBuilder.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.txtViewOk:
                        dialogCustom.dismiss();
                        Intent intent = new Intent(QrScanActivity.this, DemoHomeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("fromQr", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                        break;
                }

            }
        });
    }

    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle(getResources().getString(R.string.Request_an_access));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        // An empty decode skips both branches; only the log line below runs.
        if (!rawResult.toString().isEmpty()) {
            frameProgress.setVisibility(View.VISIBLE);

            // Only text holding this host and ending in /demo-.../<id> or /dummy-.../<id> is
            // processed. For any other code, the overlay is hidden because no callback will follow,
            // and demo home opens without finishing this screen.
            if (rawResult.toString().matches(".*www\\.vendor\\.example.*/(demo|dummy)(-[^/]*)?/[^/]+")) {
                qrScanPresenter.processScanningResult(rawResult.toString());
            } else {
                frameProgress.setVisibility(View.INVISIBLE);
                Toast.makeText(this, "Invalid QR code", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, DemoHomeActivity.class));

            }
        }

        Log.d("RawResult", rawResult.toString());

    }

    /**
     * onBackPressed only finishes here, so Up simply closes the scanner.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The isFinishing guard keeps the dialog from being shown on a window that is already being
     * torn down.
     */
    @Override
    public void qrScanningCompleted() {
        frameProgress.setVisibility(View.INVISIBLE);
        Utilities.fireStoreActivities(this, "Scan QR code", "QR code scanned in MyLetoile");
        if (!isFinishing()) {
            dialogCustom.show();
        }

    }

    /**
     * Hides the overlay and re-arms the scanner so the user can try another code; the screen stays
     * open.
     */
    @Override
    public void qrScanningFailed() {
        frameProgress.setVisibility(View.INVISIBLE);
        mScannerView.resumeCameraPreview(this);
    }

    /**
     * Only a message of exactly "success" opens the record dialog; its OK hides the overlay, opens
     * demo home and dismisses itself. Any other message shows a toast and starts demo home without
     * finishing this screen.
     */
    @Override
    public void dummyQrScanningCompleted(DummyScannedQrCodeModel dummyScannedQrCodeModels) {
        if (dummyScannedQrCodeModels.getMessage().equals("success")) {
            dummyPlateDailogBuilder = new DummyPlateDailogBuilder(this, dummyScannedQrCodeModels);
            dialogDummyPlate = dummyPlateDailogBuilder.createDialog();
            dialogDummyPlate.show();

            dummyPlateDailogBuilder.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.txtViewOk:
                            frameProgress.setVisibility(View.INVISIBLE);
                            Intent intent = new Intent(QrScanActivity.this, DemoHomeActivity.class);
                            startActivity(intent);
                            dialogDummyPlate.dismiss();
                            break;
                    }
                }
            });
        } else {
            Toast.makeText(this, "Record not found", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, DemoHomeActivity.class));
        }
    }

    /**
     * Recovers the same way as qrScanningFailed, for the dummy-code path.
     */
    @Override
    public void dummyQrScanningFailde() {
        frameProgress.setVisibility(View.INVISIBLE);
        mScannerView.resumeCameraPreview(this);
    }

    /**
     * Finishes without calling super.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
