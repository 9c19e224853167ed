/*
 * Reads and writes one plate's remote-debug data in Firebase Realtime Database under
 * "plate-remote-debug/<plateId>". Values gathered from the plate go to the "deviceToServer" child,
 * and command entries are read from "serverToDevice". Results return through
 * RemoteDebuggingModelInterface. storeData reports only success, while receiveData reports either
 * a list or a failure.
 */
package zenbeno.in.letoilcontrol.ui.remote_debugging;

import android.app.Activity;
import android.util.Log;

import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.model.RemoteDebuggingCommands;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class RemoteDebuggingModel {


    /**
     * Re-pointed at the given plate's node on every call, so each call works on the plate passed
     * to it.
     */
    private DatabaseReference mDatabase;
    private final RemoteDebuggingModelInterface remoteDebuggingModelInterface;

    public RemoteDebuggingModel(RemoteDebuggingModelInterface remoteDebuggingModelInterface) {
        this.remoteDebuggingModelInterface = remoteDebuggingModelInterface;
    }

    /**
     * this method will store data to firebase
     *
     * @param remoteDebuggingCommands model class
     * @param activity                context
     * @param plateDetail             plate full detail
     */
    public void storeData(RemoteDebuggingCommands remoteDebuggingCommands, Activity activity, PlateDetail plateDetail) {
        // setValue replaces the whole "deviceToServer" child with the serialized fields of the
        // commands object.
        mDatabase = FirebaseDatabase.getInstance().getReference("plate-remote-debug/" + plateDetail.getPlateId());
        // Success is reported once the database has accepted the write, and not on a failure.
        mDatabase.child("deviceToServer").setValue(remoteDebuggingCommands, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    remoteDebuggingModelInterface.remoteDebugStoreDataSuccesfully();
                }
            }
        });
    }

    public void receiveData(PlateDetail plateDetail) {
        mDatabase = FirebaseDatabase.getInstance().getReference("plate-remote-debug/" + plateDetail.getPlateId());
        // A single-value listener reads the node once and is then removed, so later server changes
        // are not delivered.
        mDatabase.child("serverToDevice").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Each direct child becomes "key-value"; for example, key "cmd1" with value "a2"
                // gives "cmd1-a2". A missing or empty node yields an empty list, which is still
                // reported as success.
                ArrayList<String> receiveCommandList = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    Log.d("RemoteDebuggingList", ds.getKey() + "--" + ds.getValue());
                    receiveCommandList.add(ds.getKey() + "-" + ds.getValue());

                }
                remoteDebuggingModelInterface.receiveCommandSuccessfully(receiveCommandList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("RemoteDebuggingList", databaseError.toString());
                // Called when the read is refused or cancelled; the view is told through the
                // presenter.
                remoteDebuggingModelInterface.receiveCommandFailed();
            }
        });
    }



}
