/*
 * Screen callbacks for the login flow: code sent, generic failure, phone sign-in result and
 * user-record fetch result.
 */
package zenbeno.in.letoilcontrol.ui.login;

import zenbeno.in.letoilcontrol.model.User;

public interface LoginView {

    void success(String verificationId);

    void failed(String message);

    void sighInSuccessful();

    void signInFailed(String message);

    void fetchDataSuccessfully(User user);

    void fetchDataFailed(String message);
}
