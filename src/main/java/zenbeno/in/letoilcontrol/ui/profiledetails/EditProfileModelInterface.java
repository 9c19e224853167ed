/*
 * Callbacks the profile model makes once each write is issued.
 */
package zenbeno.in.letoilcontrol.ui.profiledetails;

public interface EditProfileModelInterface {
    void success();
    void requestDemoSuccesfull();
}
