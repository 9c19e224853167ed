/*
 * Callbacks the presenter makes once a profile or demo-request write is issued.
 */
package zenbeno.in.letoilcontrol.ui.profiledetails;

public interface EditProfileView {
    void success();
    void requestDemoSuccessfully();
}
