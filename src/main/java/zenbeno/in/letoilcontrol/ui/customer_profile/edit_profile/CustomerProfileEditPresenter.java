/*
 * Connects the profile-edit screen to CustomerProfileEditModel. Save and image requests go to the
 * model along with the view, which is cast to Activity. The model's results come back through the
 * CustomerProfileEditModelInterface callbacks, and each callback passes them on to the matching
 * view method. validate checks the required text fields locally, before any save is sent.
 */
package zenbeno.in.letoilcontrol.ui.customer_profile.edit_profile;

import android.app.Activity;
import android.net.Uri;

import zenbeno.in.letoilcontrol.model.User;

public class CustomerProfileEditPresenter implements CustomerProfileEditModelInterface {
    private CustomerProfileEditView customerProfileEditView;
    private Activity activityEditProfile;
    private CustomerProfileEditModel customerProfileEditModel;

    /**
     * The view passed in must also be an Activity, or the cast throws ClassCastException. The
     * model is given this presenter as its callback target.
     */
    public CustomerProfileEditPresenter(CustomerProfileEditView customerProfileEditView) {
        this.customerProfileEditView = customerProfileEditView;
        activityEditProfile = (Activity) customerProfileEditView;
        customerProfileEditModel = new CustomerProfileEditModel(this);
    }

    public void getDetails(User user) {
        // The result comes back through updateDataSuccesfully, which calls the view's success(), or
        // through updateDataFailed.
        customerProfileEditModel.updateData(user, ((Activity) customerProfileEditView));
    }

    @Override
    public void updateDataSuccesfully(User result) {
        customerProfileEditView.success();
    }

    @Override
    public void updateDataFailed(String message) {
        customerProfileEditView.failed(message);
    }

    @Override
    public void uploadProfileSuccessFully(Uri url) {
        customerProfileEditView.uploadProfileSuccesfully(url);
    }

    @Override
    public void setProfileUrlSuccessFully() {
        customerProfileEditView.setProfileUrlSuccesfully();
    }

    /**
     * Upload failures go through the same view failed() as save failures, so the view gets only
     * the message text.
     */
    @Override
    public void uploadProfileFailure(String msg) {
        customerProfileEditView.failed(msg);
    }

    public void uploadProfile(Uri selectedImageUri) {
        customerProfileEditModel.uploadProfile(selectedImageUri, activityEditProfile);
    }

    public void setProfileUrl(Uri uri) {
        customerProfileEditModel.setProfileUrl(uri, activityEditProfile);
    }

    /**
     * Returns the code of the first blank field in this order: 1 first name, 2 last name, 4
     * address, 5 city, 6 pincode. Returns 0 when all are filled, and 3 never comes back. A value
     * of only spaces counts as blank: "  " is not empty, but trims to "", which matches "", so it
     * gives 1 for the first name. A null getter result throws NullPointerException.
     */
    public int validate(User user) {
        if (user.getFname().isEmpty() || user.getFname().trim().matches("")) {
            return 1;
        } else if (user.getLname().isEmpty() || user.getLname().trim().matches("")) {
            return 2;
        } else if (user.getAddress().isEmpty() || user.getAddress().trim().matches("")) {
            return 4;
        } else if (user.getCity().isEmpty() || user.getCity().trim().matches("")) {
            return 5;
        } else if (user.getPincode().isEmpty() || user.getPincode().trim().matches("")) {
            return 6;
        }
        return 0;

    }

}
