/*
 * Callbacks the login model raises: verification failed or code sent, sign-in succeeded or failed,
 * and user record fetched or failed.
 */
package zenbeno.in.letoilcontrol.ui.login;

import zenbeno.in.letoilcontrol.model.User;

public interface LoginModelInterface {

    void verificationFailed(String message);

    void verificationCodeSent(String verificationId);

    void signInSuccessful();

    void signInFailed(String message);

    void fetchDataSuccessfully(User user);

    void fetchDataFailed(String message);
}
