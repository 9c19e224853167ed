/*
 * Passes the feedback record from the screen to the model, supplying the screen as the Activity
 * context, and relays the model's success back to the view.
 */
package zenbeno.in.letoilcontrol.ui.feedback;

import android.app.Activity;

import zenbeno.in.letoilcontrol.model.ActivationTestRecords;
import zenbeno.in.letoilcontrol.model.PlateDetail;

public class ClientFeedbackPresenter implements ClientFeedbackModelInterface {
    private final ClientFeedbackView clientFeedbackView;
    private Activity clientFeedbackActivity;

    private ClientFeedbackModel clientFeedbackModel;

    public ClientFeedbackPresenter(ClientFeedbackView clientFeedbackView) {
        this.clientFeedbackView = clientFeedbackView;
        // The cast requires the view to be an Activity; any other implementation throws
        // ClassCastException here.
        clientFeedbackActivity = (Activity) clientFeedbackView;
        clientFeedbackModel = new ClientFeedbackModel(this);
    }

    public void sendJsonToFirebase(ActivationTestRecords testRecords, PlateDetail plateDetail) {
        // The plate's activation entry is written first, and its success callback reaches the view
        // before the detailed record on the next line is written.
        clientFeedbackModel.sendJsonToFirebase(testRecords, plateDetail, clientFeedbackActivity);
        clientFeedbackModel.sendPlateActivationPlateTOFirebase(testRecords, plateDetail, clientFeedbackActivity);

    }

    @Override
    public void setActivationStatusSuccessfully() {
        clientFeedbackView.setActivationStatusSuccessfully();
    }
}
