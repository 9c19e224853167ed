/*
 * Links the profile screen to its model. It casts the view to Activity for the model's preference
 * and database calls, forwards both model callbacks unchanged to the view, and checks a User field
 * by field before the screen asks for it to be stored.
 */
package zenbeno.in.letoilcontrol.ui.profiledetails;

import android.app.Activity;

import zenbeno.in.letoilcontrol.model.User;

public class EditProfilePresenter implements EditProfileModelInterface {
    EditProfileModel editProfileModel;
    public final EditProfileView editProfileView;
    private final Activity editActivityContext;


    public EditProfilePresenter(EditProfileView editProfileView) {
        this.editProfileView = editProfileView;
        editActivityContext = (Activity) editProfileView;
        editProfileModel = new EditProfileModel(this);

    }

    /**
     * Stores without validating, so callers run validate first and go on only on 0.
     */
    public void getDetails(User user){
        editProfileModel.storeData(user, editActivityContext);
    }




    /**
     * Returns the code of the first failing field in this order: first name 1, last name 2,
     * address 4, city 5, null pincode 6; otherwise 0. A value fails when it is empty after
     * trimming. Email is not checked and 3 is not returned. Example: a blank last name and a blank
     * city give 2.
     */
    public int validate(User user) {

        if
                (user.getFname().isEmpty() || (user.getFname().trim().matches("")))
            return 1;
        else if (user.getLname().isEmpty() || (user.getLname().trim().matches("")))
            return 2;
        else if ((user.getAddress().isEmpty()) || (user.getAddress().trim().matches("")))
            return 4;
        else if ((user.getCity().isEmpty()) || (user.getCity().trim().matches("")))
            return 5;
        else if (user.getPincode() == null)
            return 6;

        return 0;
    }

    @Override
    public void success() {
        editProfileView.success();
    }

    @Override
    public void requestDemoSuccesfull() {
        editProfileView.requestDemoSuccessfully();
    }

    public void sendDemoRequest(String fname, String lname) {
        editProfileModel.sendRequest(editActivityContext, fname, lname);
    }
}
