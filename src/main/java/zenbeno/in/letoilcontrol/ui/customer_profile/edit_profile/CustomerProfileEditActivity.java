/*
 * Edits the profile passed in by the display screen and saves it through
 * CustomerProfileEditPresenter. On Save, the trimmed field values are copied into that same User
 * and checked with validate, which returns a code. Code 0 sends the User on to getDetails; any
 * other code marks one field as wrong. Tapping the avatar opens an image chooser. The chosen image
 * is shown at once, uploaded, and its download URL is then stored through a chain of presenter and
 * view callbacks.
 */
package zenbeno.in.letoilcontrol.ui.customer_profile.edit_profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import zenbeno.in.letoilcontrol.BaseActivity;
import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.model.User;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.letoile.myletoile.R;

public class CustomerProfileEditActivity extends BaseActivity implements CustomerProfileEditView {
    public Toolbar toolbar;
    private TextInputEditText editTextFirstName, editTextLastName, editTextEmail, editTextAddress, editTextCity, editTextPincode;
    private Button buttonSave;
    private User user;
    private CustomerProfileEditPresenter customerProfileEditPresenter;
    private CircleImageView imgvUserAvatar;
    public TextInputLayout textInputFirstName, textInputLastName, textInputEmail, textInputAddress, textInputCity, textInputPincode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_profile_edit);
        setUpToolbar();
        init();
        setListener();

    }

    private void setListener() {
        // The form is copied into the User object received from the intent, so a failed validation
        // still leaves that object changed.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user.setFname(editTextFirstName.getText().toString().trim());
                user.setLname(editTextLastName.getText().toString().trim());
                user.setEmail(editTextEmail.getText().toString().trim());
                user.setAddress(editTextAddress.getText().toString().trim());
                user.setCity(editTextCity.getText().toString().trim());
                user.setPincode(editTextPincode.getText().toString().trim());
                // The analytics event is logged on every Save tap, before validation and whether
                // or not it passes.
                BleApp.mFirebaseAnalytics.logEvent("button_profile_save", null);
                int error = customerProfileEditPresenter.validate(user);
                // 0 means valid; any other value is an error code handled by displayError.
                if (error == 0) {
                    customerProfileEditPresenter.getDetails(user);
                } else {
                    displayError(error);
                }

            }
        });
        imgvUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageIntent();
            }
        });
    }

    /**
     * Each code sets an error on one field and clears the field checked just before it. Code 3 and
     * the email field have no case, and codes outside those listed do nothing.
     */
    private void displayError(int error) {
        switch (error) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is checked, not requestCode; the one request this screen starts uses code
        // 1.
        if (resultCode == RESULT_OK) {
            onImageSelectResult(data);
        }
    }

    private void onImageSelectResult(Intent data) {
        if (data != null) {
            Uri contentURI = data.getData();
            // The local image is shown before the upload finishes, so the avatar changes even if
            // the upload then fails.
            Picasso.with(this).load(contentURI).into(imgvUserAvatar);
            // On success, uploadProfileSuccesfully passes the returned URL to setProfileUrl, which
            // ends in setProfileUrlSuccesfully or failed.
            customerProfileEditPresenter.uploadProfile(contentURI);
        }
    }

    private void init() {
        editTextFirstName = findViewById(R.id.editTextFirstName);
        editTextLastName = findViewById(R.id.editTextLastName);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextAddress = findViewById(R.id.editTextAddress);
        editTextCity = findViewById(R.id.editTextCity);
        editTextPincode = findViewById(R.id.editTextPincode);

        textInputFirstName = findViewById(R.id.textInputFirstName);
        textInputLastName = findViewById(R.id.textInputLastName);
        textInputLastName = findViewById(R.id.textInputLastName);

        textInputAddress = findViewById(R.id.textInputAddress);
        textInputCity = findViewById(R.id.textInputCity);
        textInputPincode = findViewById(R.id.textInputPincode);
        textInputEmail = findViewById(R.id.textInputEmail);
        customerProfileEditPresenter = new CustomerProfileEditPresenter(this);
        buttonSave = findViewById(R.id.buttonSave);
        imgvUserAvatar = findViewById(R.id.imgvUserAvatar);
        // The intent must carry a User under "user", because setData reads its fields right away.
        user = (User) getIntent().getSerializableExtra("user");
        // setData runs last so that every EditText it fills has been looked up.
        setData();

    }

    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle(getResources().getString(R.string.edit_profile));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setData() {
        editTextFirstName.setText(user.getFname());
        editTextLastName.setText(user.getLname());
        editTextEmail.setText(user.getEmail());
        editTextAddress.setText(user.getAddress());
        editTextCity.setText(user.getCity());
        // Concatenating with "" turns the pincode into text whatever its type.
        editTextPincode.setText("" + user.getPincode());
        Picasso.with(this).load(user.getProfilePhotoUrl()).into(imgvUserAvatar);
    }

    @Override
    public void success() {
        Toast.makeText(CustomerProfileEditActivity.this, "Data save successfully", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void uploadProfileSuccesfully(Uri photoUrl) {
        customerProfileEditPresenter.setProfileUrl(photoUrl);
    }

    @Override
    public void setProfileUrlSuccesfully() {
        Toast.makeText(CustomerProfileEditActivity.this, "Profile set successfully", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void failed(String message) {
        Toast.makeText(CustomerProfileEditActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    public void openImageIntent() {
        Intent intent = new Intent();
        // Both branches build the same chooser intent.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setFlags replaces all flags set before it, so the intent ends up with only the
            // read-URI grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(intent, "Select File"), 1);

        } else {

            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
        }
    }
}
