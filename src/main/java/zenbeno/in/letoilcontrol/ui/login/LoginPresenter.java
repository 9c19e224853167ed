/*
 * Sits between LoginView and LoginModel. It checks the number's length, starts verification, and
 * passes each model callback unchanged to the matching view method.
 */
package zenbeno.in.letoilcontrol.ui.login;

import android.app.Activity;

import zenbeno.in.letoilcontrol.model.User;

public class LoginPresenter implements LoginModelInterface {

    private final LoginView loginView;
    Activity loginActivityContext;
    private LoginModel loginModel;

    public LoginPresenter(LoginView loginView) {
        this.loginView = loginView;
        // The view must also be an Activity, or this cast throws ClassCastException. The model
        // uses the Activity to bind its verification and sign-in callbacks.
        loginActivityContext = (Activity) loginView;
        loginModel = new LoginModel(this, loginActivityContext);

    }

    public void getMobileNo(String mobileNo) {

        // "+91" followed by a 10-digit number
        if (mobileNo.length() != 13) {
            loginView.failed("Please enter valid number");

        } else {
            loginModel.startPhoneNumberVerification(mobileNo, loginActivityContext);
        }
    }

    @Override
    public void verificationFailed(String message) {
        loginView.failed(message);
    }

    @Override
    public void verificationCodeSent(String verificationId) {
        // A sent code counts as success for the view, which receives the verification id.
        loginView.success(verificationId);
    }

    @Override
    public void signInSuccessful() {
        loginView.sighInSuccessful();
    }

    @Override
    public void signInFailed(String message) {
        loginView.signInFailed(message);
    }

    @Override
    public void fetchDataSuccessfully(User user) {
        loginView.fetchDataSuccessfully(user);
    }

    @Override
    public void fetchDataFailed(String message) {
        loginView.fetchDataFailed(message);
    }

    public void fetchData() {
        loginModel.fetchData(loginActivityContext);
    }
}
