/*
 * Writes the results of a plate activation to the Firebase Realtime Database in two places.
 * sendJsonToFirebase writes an activation entry under the plate's node with the server time and a
 * user id. It then reports success right after queuing that write, without waiting for the
 * database to confirm it. sendPlateActivationPlateTOFirebase builds a nested map of per-test
 * comments, electrical flags and the feedback rating and stores it under plate-activations, keyed
 * by plate id and then by user id. Both methods take the user id from the stored mobile number,
 * and both reassign mDatabase, so it points at whichever path was used last.
 */
package zenbeno.in.letoilcontrol.ui.feedback;

import android.app.Activity;
import android.util.Log;

import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.ActivationModel;
import zenbeno.in.letoilcontrol.model.ActivationTestRecords;
import zenbeno.in.letoilcontrol.model.PlateDetail;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

public class ClientFeedbackModel {

    private ClientFeedbackModelInterface clientFeedbackModelInterface;
    private DatabaseReference mDatabase;
    private SharedPreferencesManager sharM;

    public ClientFeedbackModel(ClientFeedbackModelInterface clientFeedbackModelInterface) {
        // This root reference is replaced by a path reference in each send method.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        this.clientFeedbackModelInterface = clientFeedbackModelInterface;
    }

    public void sendJsonToFirebase(ActivationTestRecords testRecords, PlateDetail plateDetail, Activity clientActivityContext) {
        sharM = new SharedPreferencesManager(clientActivityContext);
        //send activation record
        String firebaseJsonplateIdRef="plates/" + plateDetail.getPlateId();
        // The plate id is joined into the path by string concatenation, so the write goes to the
        // "plates/" node followed by that id's text form.
        mDatabase = FirebaseDatabase.getInstance().getReference(firebaseJsonplateIdRef);
        ActivationModel model = new ActivationModel();
        // The map from ActivationModel is the base, and the two put calls below overwrite any
        // entries with the same keys.
        Map<String, Object> firebaseValues = model.toMap();
        // ServerValue.TIMESTAMP is filled in by the database server with its own time in
        // milliseconds when the write is applied, so the device clock plays no part.
        firebaseValues.put("time", ServerValue.TIMESTAMP);  //firebase server timestamp
        firebaseValues.put("user", sharM.getPreferenceValueString("mobileNo").substring(3)); // user id
        // setValue replaces the whole activation child, so any earlier activation entry for this
        // plate is overwritten.
        mDatabase.child("activation").setValue(firebaseValues);

        // This runs synchronously after the write is queued, so the view is told of success before
        // the presenter makes its second write call.
        clientFeedbackModelInterface.setActivationStatusSuccessfully();
    }

    public void sendPlateActivationPlateTOFirebase(ActivationTestRecords testRecords, PlateDetail plateDetail, Activity clientActivityContext) {
        sharM = new SharedPreferencesManager(clientActivityContext);
        String firebaseJsonPlate_activationsRef="plate-activations/" + plateDetail.getPlateId();
        mDatabase = FirebaseDatabase.getInstance().getReference(firebaseJsonPlate_activationsRef);
        Log.d("testRecords", testRecords.getMobileTestComment() + "--" + testRecords.toString());
        // Touch Panel
        Map<String, Object> touchPanel = new HashMap<>();
        touchPanel.put("comment", testRecords.getTouchTestComment());

        // Remote Control
        Map<String, Object> remoteControl = new HashMap<>();
        remoteControl.put("comment", testRecords.getRemoteTestComment());

        // Mobile
        Map<String, Object> mobileControl = new HashMap<>();
        mobileControl.put("comment", testRecords.getMobileTestComment());

        Map<String, Object> electrical = new HashMap<>();
        electrical.put("comment", testRecords.getElectricalTestComment());
        electrical.put("dimming", testRecords.isDimming());
        electrical.put("humming", testRecords.isHumming());
        // The "load-verification" key takes its value from isLoadVariation.
        electrical.put("load-verification", testRecords.isLoadVariation());

        //Moods
        Map<String, Object> moods = new HashMap<>();
        moods.put("comment", testRecords.getMoodsTestComment());

        //Others
        Map<String, Object> others = new HashMap<>();
        others.put("comment", testRecords.getOtherTestComment());
        //Feedback
        Map<String, Object> feedback = new HashMap<>();
        feedback.put("comment", testRecords.getFeedbackTestComment());
        feedback.put("rating", testRecords.getRating());

        //acivation test records
        Map<String, Object> activation = new HashMap<>();
        activation.put("time", ServerValue.TIMESTAMP); //firebase server timestamp
        activation.put("touch", touchPanel);
        activation.put("remote", remoteControl);
        activation.put("mobile", mobileControl);
        activation.put("electrical", electrical);
        activation.put("moods", moods);
        activation.put("other", others);
        activation.put("feedback", feedback);

        //set into firebase
        mDatabase.child(sharM.getPreferenceValueString("mobileNo").substring(3)).setValue(activation);


    }
}
