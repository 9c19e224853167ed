/*
 * Collects a star rating and a comment that close a plate activation session. When the test
 * record's status flags show the earlier tests are done, it passes the record and the plate
 * details to the presenter for writing to the database. A dialog appears once the presenter
 * reports success, and tapping its OK view logs an analytics event, closes this screen and opens
 * the demo home screen. The order in onCreate matters: init creates the record object and the
 * dialog builder that action attaches listeners to, and bundleData supplies the plate detail used
 * when sending.
 */
package zenbeno.in.letoilcontrol.ui.feedback;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import zenbeno.in.letoilcontrol.BaseActivity;
import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.common.utils.dialogue.CustomDialogBuilder;
import zenbeno.in.letoilcontrol.model.ActivationTestRecords;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.ui.demohome.DemoHomeActivity;

import in.letoile.myletoile.R;

public class ClientFeedbackActivity extends BaseActivity implements ClientFeedbackView {


    private RatingBar ratingBar;
    private EditText editTxtComment;
    private Button btnDone;
    private ActivationTestRecords testRecords;
    private PlateDetail plateDetail;
    private ClientFeedbackPresenter clientFeedbackPresenter;
    private Toolbar toolbar;
    private CustomDialogBuilder customDialogBuilder;
    private Dialog dialogClientFeedback;
    private SharedPreferencesManager sharM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_feedback);
        init();
        bundleData();
        action();
        setUpToolbar();
        // sharM is assigned after the listeners are set, which works because it is read only when
        // OK is tapped, long after onCreate returns.
        sharM = SharedPreferencesManager.getInstance(ClientFeedbackActivity.this);
    }


    private void action() {
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comment and rating are stored in the record before the check, so they are
                // kept even when sending is refused.
                testRecords.setFeedbackTestComment(editTxtComment.getText().toString());
                // Appending "" turns the float rating into text, for example four stars gives
                // "4.0" and three and a half gives "3.5".
                testRecords.setRating(ratingBar.getRating() + "");
                // The record is sent only when every status flag tested here is true; otherwise a
                // toast asks for the remaining tests.
                if (testRecords.isTouchTestStatus() && testRecords.isRemoteTestStatus() && testRecords.isRemoteTestStatus() && testRecords.isElectricalTestStatus() && testRecords.isMoodsTestStatus() && testRecords.isOtherTestStatus()) {
                    // The feedback flag is set before sending, so the record passed on already
                    // marks this step as done.
                    testRecords.setFeedbackTestStatus(true);
                    clientFeedbackPresenter.sendJsonToFirebase(testRecords, plateDetail);
                } else {
                    Toast.makeText(ClientFeedbackActivity.this, "Please Complete all test", Toast.LENGTH_SHORT).show();
                }
            }
        });

        customDialogBuilder.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks from other views in the dialog are ignored here.
                if (v.getId() == R.id.txtViewOk) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("plate_id", plateDetail.getPlateId().toString());
                    // The first three characters of the stored mobile number are dropped to form
                    // the user id, so a stored value shorter than three characters throws here.
                    mBundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    BleApp.mFirebaseAnalytics.logEvent("client_feedback_done", mBundle);
                    // finish runs before the new screen starts, so pressing back on the home
                    // screen does not return to this finished form.
                    finish();
                    Intent intent = new Intent(ClientFeedbackActivity.this, DemoHomeActivity.class);
                    startActivity(intent);
                }
            }
        });


    }

    private void init() {
        ratingBar = findViewById(R.id.ratingBar);
        editTxtComment = findViewById(R.id.editTxtComment);
        btnDone = findViewById(R.id.btnDone);
        testRecords = ActivationTestRecords.newInstance();
        clientFeedbackPresenter = new ClientFeedbackPresenter(this);
        customDialogBuilder = new CustomDialogBuilder(ClientFeedbackActivity.this, getResources().getString(R.string.client_feedback_title), getResources().getString(R.string.client_feedback_completed_info));
        dialogClientFeedback = customDialogBuilder.createDialog();
    }


    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle(getResources().getString(R.string.client_feedback));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    private void bundleData() {
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry the plate detail under this key, because both the send
        // and the OK handler read it.
        if (bundle.containsKey("BundlePlateDetailObj")) {
            plateDetail = (PlateDetail) bundle.getSerializable("BundlePlateDetailObj");
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void setActivationStatusSuccessfully() {
        // The presenter relays the model's success here, and this shows the completion dialog
        // whose OK click is handled in action.
        dialogClientFeedback.show();
    }
}
