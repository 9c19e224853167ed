/*
 * Checks whether a plate's Firebase Realtime Database channel at plate-channels/<id> answers a
 * command. checkServerExistence listens on the channel, writes the command there and starts a
 * five-second timeout. The listener takes the first non-update snapshot's timestamp as requestTime
 * and treats a later update snapshot as the reply. The callback gets true on that reply, or false
 * on timeout or a cancelled read. True arrives on the Firebase listener's thread and the timeout's
 * false on the Timer's own thread.
 */
package zenbeno.in.letoilcontrol.plate;

import android.content.Context;
import android.util.Log;

import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.UpdateFromServerModel;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class  ServerVerification {
    private DatabaseReference mDatabase;
    String PlateId;
    boolean isTimerStarted = false;
    boolean isResponseSent = false;
    ServerVerificationCallback callback;
    private ValueEventListener valueEventListener;
    private boolean isRequestSent=false;
    private SharedPreferencesManager sharedM;
    private long requestTime=0;
    Context context;
    Timer timerServerVerification;
    TimerTask timerTaskServerVerification;

    public void checkServerExistence(String PlateId, Context context, ServerVerificationCallback callback) {
        this.PlateId = PlateId;
        this.context=context;
        this.callback = callback;

        sharedM = SharedPreferencesManager.getInstance(context);

        mDatabase = FirebaseDatabase.getInstance().getReference("plate-channels/" + PlateId);


        valueEventListener= new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d("SV_onDataChange", dataSnapshot + "");
                UpdateFromServerModel updateFromServerModel = dataSnapshot.getValue(UpdateFromServerModel.class);
                if (updateFromServerModel != null) {
                    // Snapshots are handled only once checkServerExistence has marked the request
                    // as sent.
                    if(isRequestSent) {
                        Log.d("SV_onDataChange", updateFromServerModel.getType() + "");
                        if (updateFromServerModel.getType().equals("update")) {
                            Log.d("SV_onDataChange", "requestTime => " + requestTime + " timestamp => " + updateFromServerModel.getTimestamp());

                            // isResponseSent keeps reply, error and timeout from calling back more
                            // than once; the timeout tests and sets it under the same lock.
                            synchronized (ServerVerification.this) {
                                // An update that arrives before any non-update snapshot has set
                                // requestTime is ignored, and the timeout answers instead.
                                if (!isResponseSent && requestTime != 0) {
                                    if (isTimerStarted) {
                                        stopTimerToVerifyServer();
                                    }
                                    isResponseSent = true;
                                    ServerVerification.this.callback.serverVerificationResponse(ServerVerification.this.PlateId, true);
                                }
                            }
                        } else {
                            // Only the first non-update snapshot counts; its server-filled
                            // timestamp is used only to open the update check.
                            if (requestTime == 0) {
                                requestTime = updateFromServerModel.getTimestamp();
                                Log.d("SV_onDataChange", "requestTime => " + requestTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("SV_onDataChange_error", databaseError.getMessage() + "");
                // The timer keeps running here; its single run, five seconds in, finds the flag
                // set, stops itself and stays silent.
                isResponseSent = true;
                ServerVerification.this.callback.serverVerificationResponse(ServerVerification.this.PlateId, false);
            }
        };

        mDatabase.addValueEventListener(valueEventListener);
        // Keys put below replace any matching ones toMap already returned.
        UpdateFromServerModel updateFromServerModel = new UpdateFromServerModel();
        Map<String, Object> object = updateFromServerModel.toMap();
        object.put("message", "a200a203");
        object.put("type", "command");
        // The server replaces this placeholder with epoch milliseconds.
        object.put("timestamp", ServerValue.TIMESTAMP);
        // Drops the first three characters of the stored mobile number; a missing or shorter value
        // throws here.
        object.put("user", sharedM.getPreferenceValueString("mobileNo").substring(3));
        object.put("name", sharedM.getPreferenceValueString("firstName") + " " + sharedM.getPreferenceValueString("lastName") + " - " + sharedM.getPreferenceValueString("city"));

        // The timer and flag are set before setValue so that the snapshots this write triggers are
        // both handled and timed.
        startTimerToVerifyServer();
        isRequestSent=true;
        mDatabase.setValue(object);

    }

    void startTimerToVerifyServer() {
        timerServerVerification = new Timer();
        timerTaskServerVerification = new TimerTask() {
            @Override
            public void run() {
                stopTimerToVerifyServer();
                synchronized (ServerVerification.this) {
                    if (!isResponseSent) {

                        isResponseSent = true;
                        callback.serverVerificationResponse(PlateId, false);
                    }
                }
            }
        };
        isTimerStarted = true;
        // The task is scheduled every five seconds, but run stops the timer first, so the timeout
        // fires once, five seconds after the request.
        timerServerVerification.schedule(timerTaskServerVerification, 5 * 1000, 5 * 1000);
    }

    /**
     * Removes the listener only while a timer exists, so after a stop, later snapshots, late
     * updates included, are ignored. Cancelling from inside the timer's own task lets that run
     * finish.
     */
    void stopTimerToVerifyServer() {
        if (timerServerVerification != null) {
            mDatabase.removeEventListener(valueEventListener);
            Log.i("ServerVerification", "Stopping timer for ServerVerification of Plate " + PlateId + "  at " + System.currentTimeMillis());
            timerServerVerification.cancel();
            timerServerVerification.purge();
            timerServerVerification = null;
        }
        isTimerStarted = false;
    }
}
