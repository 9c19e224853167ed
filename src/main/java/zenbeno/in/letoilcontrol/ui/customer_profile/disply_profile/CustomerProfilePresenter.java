/*
 * Connects the profile view to CustomerProfileModel. It passes fetch and removeListener calls down
 * to the model and returns model results to the view. The view must also be an Activity, because
 * the constructor casts it in order to give the model a context.
 */
package zenbeno.in.letoilcontrol.ui.customer_profile.disply_profile;

import android.app.Activity;

import zenbeno.in.letoilcontrol.model.User;

public class CustomerProfilePresenter implements CustomerProfileModelInterface {
    private final CustomerProfileView customerProfileView;
    private final Activity customerProfileActivityContext;
    CustomerProfileModel customerProfileModel;

    public CustomerProfilePresenter(CustomerProfileView customerProfileView) {
        this.customerProfileView = customerProfileView;
        // This throws ClassCastException if a CustomerProfileView is not an Activity.
        customerProfileActivityContext = (Activity) customerProfileView;
        customerProfileModel = new CustomerProfileModel(this);

    }

    public void fetchData() {
        customerProfileModel.fetchData(customerProfileActivityContext);

    }

    public void removeListener() {
        customerProfileModel.removeListener();
    }


    @Override
    public void fetchDataSuccessfully(User user) {
        customerProfileView.fetchDataSuccesfully(user);

    }

    @Override
    public void fetchDataFailed(String message) {
        customerProfileView.failed(message);
    }
}
