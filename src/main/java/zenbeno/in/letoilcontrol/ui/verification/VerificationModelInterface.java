package zenbeno.in.letoilcontrol.ui.verification;

import zenbeno.in.letoilcontrol.model.User;

/**
 * Results that VerificationModel reports back. VerificationPresenter implements them and relays
 * each one to the view.
 */
public interface VerificationModelInterface {

    void signInSuccessful();

    void signInFailed(String message);

    void verificationFailed(String message);

    void verificationCodeSent(String verificationId);

    void fetchDataSuccessfully(User user);

    void fetchDataFailed(String message);

    void requestDemoSuccesfull();

    void fetchProfileDataSuccessfully(User user);

    void fetchProfileDataFailed(String message);
}
