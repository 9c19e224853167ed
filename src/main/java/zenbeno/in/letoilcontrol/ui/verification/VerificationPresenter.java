package zenbeno.in.letoilcontrol.ui.verification;

import android.app.Activity;
import android.util.Log;

import zenbeno.in.letoilcontrol.model.User;

import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

/**
 * Passes view requests to VerificationModel and forwards each model result to VerificationView.
 */
public class VerificationPresenter implements VerificationModelInterface {

    private final VerificationView verificationView;
    Activity verificationActivityContext;
    private VerificationModel verificationModel;

    public VerificationPresenter(VerificationView verificationView) {
        this.verificationView = verificationView;
        // Throws ClassCastException unless the view is an Activity. The model needs it for
        // Firebase callback binding and preferences.
        verificationActivityContext = (Activity) verificationView;
        verificationModel = new VerificationModel(this, verificationActivityContext);
    }

    /**
     * Builds a credential from the entered code and the id of the sent code, then signs in. An
     * empty code reports failure without contacting Firebase.
     */
    public void getOtp(String code, String verificationId) {
        if (code.isEmpty()) {
            verificationView.failed("Please enter OTP");
        } else {
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            verificationModel.signInWithPhoneAuthCredential(credential, verificationActivityContext);
        }
    }

    /**
     * Sends the code again. Only the length is tested: "+91" plus 10 digits gives 13.
     */
    public void getMobileNo(String mobileNo) {

        // "+91" followed by a 10-digit number
        if (mobileNo.length() != 13) {
            verificationView.failed("Please enter valid number");

        } else {
            verificationModel.startPhoneNumberVerification(mobileNo, verificationActivityContext);
        }
    }

    public void sendDemoRequest(String mobileNo, User user) {
        verificationModel.sendRequest(mobileNo, user);
    }

    public void fetchProfileData() {
        verificationModel.fetchProfileData(verificationActivityContext);
    }

    public void fetchData() {
        verificationModel.fetchData(verificationActivityContext);
    }

    @Override
    public void signInSuccessful() {
        verificationView.success();
    }

    @Override
    public void signInFailed(String message) {
        verificationView.failed(message);
    }

    @Override
    public void verificationFailed(String message) {
        verificationView.verificationFailed(message);
    }

    @Override
    public void verificationCodeSent(String verificationId) {
        verificationView.verificationSuccess(verificationId);
    }

    @Override
    public void fetchDataSuccessfully(User user) {
        verificationView.fetchDataSuccesfully(user);
    }

    @Override
    public void fetchDataFailed(String message) {
        verificationView.failed(message);
    }

    @Override
    public void requestDemoSuccesfull() {
        verificationView.requestDemosuccesfully();
    }

    @Override
    public void fetchProfileDataSuccessfully(User user) {
        verificationView.fetchProfileDataSuccesfully(user);
    }

    @Override
    public void fetchProfileDataFailed(String message) {
        Log.d("VerificationPresenter", "fetchProfileDataFailed: " + message);
    }
}
