package zenbeno.in.letoilcontrol.ui.verification;

import zenbeno.in.letoilcontrol.model.User;

/**
 * Screen callbacks for the code check. Implemented by VerificationActivity, which
 * VerificationPresenter casts to Activity.
 */
public interface VerificationView {

    void success();

    void failed(String error);

    void verificationSuccess(String verificationId);

    void verificationFailed(String message);

    void fetchDataSuccesfully(User user);

    void requestDemosuccesfully();

    void fetchProfileDataSuccesfully(User user);
}
