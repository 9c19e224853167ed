/*
 * Screen that collects a user's name, email, address, city and pincode, and either saves them as
 * the registered profile or first sends a demo request. The "from" value, taken from the intent
 * extras or else from shared preferences, picks the toolbar title, the button label and which path
 * a click takes. The login path runs storeData. It builds a User, has the presenter validate it,
 * and then either stores it or marks the first bad field; the success callback then opens demo
 * home and finishes. The demo path sends the request, and OK in its confirmation dialog runs the
 * same storeData.
 */
package zenbeno.in.letoilcontrol.ui.profiledetails;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import zenbeno.in.letoilcontrol.BaseActivity;
import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.common.utils.dialogue.CustomDialogBuilder;
import zenbeno.in.letoilcontrol.common.utils.dialogue.FilterProfileSaveBuilder;
import zenbeno.in.letoilcontrol.model.User;
import zenbeno.in.letoilcontrol.ui.demohome.DemoHomeActivity;

import in.letoile.myletoile.R;

/**
 * The presenter casts this instance to Activity, so whatever implements EditProfileView here must
 * stay an Activity.
 */
public class EditProfileActivity extends BaseActivity implements EditProfileView {

    public TextInputEditText editTextFirstName, editTextLastName, editTextEmail, editTextPincode, editTextAddress, editTextCity;
    public TextInputLayout textInputFirstName, textInputLastName, textInputEmail, textInputPincode, textInputAddress, textInputCity;
    public Toolbar toolbar;
    public Button buttonSendRequest;
    /**
     * Holds "" only until onCreate runs; after that it may be null when the extras or the
     * preference lack the key.
     */
    private String from = "";
    private String deviceId, deviceModel, deviceManufacturer;
    private CustomDialogBuilder customDialogBuilder;
    private Dialog customDialog;

    EditProfilePresenter editProfilePresenter;
    private FilterProfileSaveBuilder filterProfileSaveBuilder;
    private Dialog saveDialog;
    private SharedPreferencesManager sharM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        editProfilePresenter = new EditProfilePresenter(this);
        // Any extras bundle, even one without "from", takes precedence over the stored preference;
        // a missing key then leaves from null.
        if (getIntent().getExtras() != null) {
            from = getIntent().getExtras().getString("from");
        }
        else{
            sharM = SharedPreferencesManager.getInstance(this);
            from = sharM.getPreferenceValueString("from");
        }
        // The toolbar and init both read from, so it must be set before them; setListener needs
        // the button that init looks up.
        setUpToolbar();
        init();
        setListener();
    }

    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // Gives three titles: null gives Edit Profile, "fromLogin" gives Login, and anything else,
        // including "", gives the demo-request title.
        if (from != null) {
            if (from.equals("fromLogin")) {
                getSupportActionBar().setTitle(getResources().getString(R.string.Login));
            } else {
                getSupportActionBar().setTitle(getResources().getString(R.string.Request_a_demo));
            }
        } else {
            getSupportActionBar().setTitle("Edit Profile");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    public void init() {
        editTextFirstName = findViewById(R.id.editTextFirstName);
        editTextLastName = findViewById(R.id.editTextLastName);
        editTextAddress = findViewById(R.id.editTextAddress);
        editTextCity = findViewById(R.id.editTextCity);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPincode = findViewById(R.id.editTextPincode);

        textInputFirstName = findViewById(R.id.textInputFirstName);
        textInputLastName = findViewById(R.id.textInputLastName);
        textInputLastName = findViewById(R.id.textInputLastName);
        textInputAddress = findViewById(R.id.textInputAddress);
        textInputCity = findViewById(R.id.textInputCity);
        textInputPincode = findViewById(R.id.textInputPincode);
        textInputEmail = findViewById(R.id.textInputEmail);
        buttonSendRequest = findViewById(R.id.buttonSendRequest);
        // Both dialogs are built once here and shown later, by the Up handler and by the
        // demo-request callback.
        filterProfileSaveBuilder = new FilterProfileSaveBuilder(this);
        saveDialog = filterProfileSaveBuilder.createDialog();

        customDialogBuilder = new CustomDialogBuilder(this, getResources().getString(R.string.requstDemoTitle), getResources().getString(R.string.requestInfo));
        customDialog = customDialogBuilder.createDialog();

        // Calling equals on the constant means a null from does not throw and gets the
        // send-request label.
        if ("fromLogin".equals(from)) {
            buttonSendRequest.setText(getResources().getString(R.string.login));
        } else {
            buttonSendRequest.setText(getResources().getString(R.string.sendRequest));
        }

        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceModel = android.os.Build.MODEL;
        deviceManufacturer = android.os.Build.MANUFACTURER;

    }

    private void setListener() {
        buttonSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login path validates and stores at once. Any other from value, null
                // included, sends a demo request first, and the profile is stored only when the
                // user confirms the dialog that follows.
                if ("fromLogin".equals(from))
                    storeData();
                else {
                    editProfilePresenter.sendDemoRequest(editTextFirstName.getText().toString().trim(), editTextLastName.getText().toString());
                }
            }
        });


    }

    /**
     * Builds the User from trimmed fields; the device id comes from Utilities.deviceDetails. On
     * validation code 0 the presenter stores the User and success() follows; any other code marks
     * one field.
     */
    private void storeData() {
        User user = new User();
        user.setFname(editTextFirstName.getText().toString().trim());
        user.setLname(editTextLastName.getText().toString().trim());
        user.setEmail(editTextEmail.getText().toString().trim());
        user.setDeviceId(Utilities.deviceDetails(this));
        user.setAddress(editTextAddress.getText().toString().trim());
        user.setCity(editTextCity.getText().toString().trim());
        // The emptiness test runs on the untrimmed text. An empty field never calls setPincode,
        // which is what validate's null check (code 6) relies on. A field of only spaces still
        // calls it, with an empty string.
        if (!editTextPincode.getText().toString().isEmpty())
            user.setPincode(editTextPincode.getText().toString().trim());

        int code = editProfilePresenter.validate(user);
        if (code == 0) {
            editProfilePresenter.getDetails(user);
        } else {
            displayError(code);
        }
    }

    /**
     * Each case sets its own field's error and clears the error of the field checked just before
     * it. Example: a first-name error (1) followed by a retry that fails on last name (2) shows
     * the last-name error and removes the first-name one. Codes with no case, such as 3, change
     * nothing.
     */
    private void displayError(int code) {
        switch (code) {
            case 1:
                textInputFirstName.setError("First Name is empty");
                break;
            case 2:
                textInputLastName.setError("Last Name is empty");
                textInputFirstName.setError(null);
                break;
            case 4:
                textInputAddress.setError("Please Enter Address");
                textInputLastName.setError(null);
                break;
            case 5:
                textInputCity.setError("Enter City");
                textInputAddress.setError(null);
                break;
            case 6:
                textInputPincode.setError("Please Enter Pincode");
                textInputCity.setError(null);
                break;
            default:
                break;
        }
    }

    /**
     * Reached through the presenter once the model has issued the profile write; finish keeps back
     * from demo home from returning here.
     */
    @Override
    public void success() {
        Utilities.fireStoreActivities(this, "Registration", "Registration in MyLetoile");
        startActivity(new Intent(this, DemoHomeActivity.class));
        finish();

    }

    /**
     * Runs after the demo-request write is issued. OK goes on to storeData, so the profile still
     * has to pass validation before it is stored, and the dialog closes even when validation
     * fails.
     */
    @Override
    public void requestDemoSuccessfully() {
        customDialog.show();
        customDialogBuilder.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.txtViewOk:
                        storeData();
                        customDialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Up does not leave directly; it asks whether to save first. Cancel only closes the prompt.
     * Save logs the event, runs storeData, which leaves for the home once saved and otherwise marks
     * the wrong field, and closes the prompt. Returning true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        saveDialog.show();
        filterProfileSaveBuilder.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.txtViewCancel:
                        saveDialog.dismiss();
                        break;
                    case R.id.txtViewSave:
                        BleApp.mFirebaseAnalytics.logEvent("button_profile_save", null);
                        storeData();
                        saveDialog.dismiss();
                        break;
                }
            }
        });


        return true;
    }
}
