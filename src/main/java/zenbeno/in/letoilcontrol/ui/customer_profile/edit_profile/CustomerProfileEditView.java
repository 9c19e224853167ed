/*
 * Callbacks the profile-edit presenter uses to report upload, profile-URL and save results to the
 * screen.
 */
package zenbeno.in.letoilcontrol.ui.customer_profile.edit_profile;

import android.net.Uri;

public interface CustomerProfileEditView {
    void uploadProfileSuccesfully(Uri profileUrl);

    void setProfileUrlSuccesfully();

    void success();

    void failed(String message);
}
