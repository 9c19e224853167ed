package zenbeno.in.letoilcontrol.ui.customer_profile.edit_profile;

import android.net.Uri;

import zenbeno.in.letoilcontrol.model.User;

/**
 * Callbacks from CustomerProfileEditModel: save finished or failed, avatar uploaded with its URL or
 * failed, and URL stored.
 */
public interface CustomerProfileEditModelInterface {
    public void updateDataSuccesfully(User user);
    public void updateDataFailed(String message);
    public void uploadProfileSuccessFully(Uri photoURI);
    public void uploadProfileFailure(String message);
    public void setProfileUrlSuccessFully();
}
