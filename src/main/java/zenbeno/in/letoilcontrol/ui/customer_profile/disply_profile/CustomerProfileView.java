/*
 * Screen-side callbacks for a loaded profile or a failure message.
 */
package zenbeno.in.letoilcontrol.ui.customer_profile.disply_profile;

import zenbeno.in.letoilcontrol.model.User;

public interface CustomerProfileView {
    void fetchDataSuccesfully(User user);
    void failed(String message);
}
