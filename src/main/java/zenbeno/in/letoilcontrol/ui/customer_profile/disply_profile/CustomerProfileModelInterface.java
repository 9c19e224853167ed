package zenbeno.in.letoilcontrol.ui.customer_profile.disply_profile;

import zenbeno.in.letoilcontrol.model.User;

/**
 * Callbacks through which the display model returns the fetched User or an error message.
 */
public interface CustomerProfileModelInterface {
    public void fetchDataSuccessfully(User user);
    public void fetchDataFailed(String message);
}
