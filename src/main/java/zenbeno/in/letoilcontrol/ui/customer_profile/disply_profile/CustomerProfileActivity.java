/*
 * Shows the logged-in user's profile, using a model-view-presenter split. The activity builds the
 * presenter, which builds the model. The model listens to the user's Firebase record and sends
 * each result back through the presenter to fetchDataSuccesfully or failed on this screen. The
 * toolbar menu opens the edit screen with the last loaded User, or shows a confirmation dialog
 * before calling. onDestroy removes the Firebase listener so updates stop once the screen is
 * closed.
 */
package zenbeno.in.letoilcontrol.ui.customer_profile.disply_profile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import zenbeno.in.letoilcontrol.BaseActivity;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.common.utils.dialogue.CallConfirmationDialogBuilder;
import zenbeno.in.letoilcontrol.model.User;
import zenbeno.in.letoilcontrol.ui.customer_profile.edit_profile.CustomerProfileEditActivity;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.letoile.myletoile.R;

public class CustomerProfileActivity extends BaseActivity implements CustomerProfileView {
    private Toolbar toolbar;
    private SharedPreferencesManager sharM;
    private TextView txtViewName, txtViewNumber, txtViewAddress, txtViewEmail, txtViewCity, txtViewPincode;
    private View parentLayout;
    /**
     * Starts as an empty User and is replaced by each loaded profile, so the edit screen gets
     * blank data if it opens before the first load.
     */
    private User userObj;
    private FrameLayout progressBar;
    private CircleImageView imgvUserAvatar;
    private CallConfirmationDialogBuilder callConfirmationDialogBuilder;
    private Dialog dialogCall;
    private CustomerProfilePresenter customerProfileViewPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_profile);
        parentLayout = findViewById(android.R.id.content);
        setUpToolbar();
        init();
        // The presenter casts this activity to Activity, and onCreate must call init first because
        // the branch below reads sharM.
        customerProfileViewPresenter = new CustomerProfilePresenter(this);
        // Data is requested only for a logged-in user; otherwise the progress frame is hidden and
        // only a message is shown.
        if (sharM.getLoginStatus("loginStatus")) {
            customerProfileViewPresenter.fetchData();

        } else {
            progressBar.setVisibility(View.INVISIBLE);
            Snackbar.make(parentLayout, getResources().getString(R.string.login_validation), Snackbar.LENGTH_LONG).show();
        }
    }


    private void init() {

        // sharM is set here and nowhere else, so nothing may read it before init runs.
        sharM = SharedPreferencesManager.getInstance(CustomerProfileActivity.this);
        txtViewName = findViewById(R.id.txtViewName);
        txtViewNumber = findViewById(R.id.txtViewNumber);
        txtViewEmail = findViewById(R.id.txtViewEmail);
        txtViewAddress = findViewById(R.id.txtViewAddress);
        txtViewCity = findViewById(R.id.txtViewCity);
        txtViewPincode = findViewById(R.id.txtViewPincode);
        progressBar = findViewById(R.id.frameProgress);
        imgvUserAvatar = findViewById(R.id.imgvUserAvatar);
        userObj = new User();
        callConfirmationDialogBuilder = new CallConfirmationDialogBuilder(this);
        // The call dialog is built once and reused each time the phone item is tapped.
        dialogCall = callConfirmationDialogBuilder.createDialog();

    }


    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle(getResources().getString(R.string.profile));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // This method returns false for every item, including the ones it handles.
        int itemId = menuItem.getItemId();
        switch (itemId) {
            case R.id.edit:
                if (sharM.getLoginStatus("loginStatus")) {
                    Intent intent = new Intent(CustomerProfileActivity.this, CustomerProfileEditActivity.class);
                    // The edit screen reads this back with getSerializableExtra, so User must stay
                    // Serializable.
                    intent.putExtra("user", userObj);
                    startActivity(intent);
                }

                break;
            case R.id.phone:
                dialogCall.show();
                // The listener is attached again on every tap of the phone item, after the dialog
                // is shown; Yes places the call and No only closes the dialog.
                callConfirmationDialogBuilder.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.textViewYes:

                                Utilities.makeCall(CustomerProfileActivity.this);
                                dialogCall.dismiss();
                                break;
                            case R.id.txtViewNo:

                                dialogCall.dismiss();
                                break;
                            default:
                                break;
                        }

                    }
                });

                break;
            default:
                break;
        }


        return false;
    }

    @Override
    public void failed(String response) {
        Snackbar.make(parentLayout, response, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void fetchDataSuccesfully(User user) {
        // The progress frame is hidden even when user is null, which happens when the Firebase
        // node has no data.
        progressBar.setVisibility(View.INVISIBLE);
        if (user!=null) {

            txtViewName.setText(user.getFname() + " " + user.getLname());
            // The number shown comes from preferences with its first three characters removed, not
            // from the User object.
            txtViewNumber.setText(sharM.getPreferenceValueString("mobileNo").substring(3));
            txtViewEmail.setText(user.getEmail());
            txtViewAddress.setText(user.getAddress());
            txtViewCity.setText(user.getCity());
            // Concatenating with "" turns the pincode into text whatever its type.
            txtViewPincode.setText("" + user.getPincode());
            // The default avatar is shown until Picasso loads the photo, and also when the photo
            // is missing.
            Picasso.with(this).load(user.getProfilePhotoUrl()).placeholder(R.mipmap.ic_default_avatar).into(imgvUserAvatar);
            // The latest profile is kept so that the edit menu item passes current data.
            userObj = user;
        }


    }

    @Override
    protected void onDestroy() {
        // Stops the profile updates, which would otherwise keep this closed screen alive.
        customerProfileViewPresenter.removeListener();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
