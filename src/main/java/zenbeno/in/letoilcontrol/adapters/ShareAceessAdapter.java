/*
 * Shows the share-access screen as an expandable list. The group row is filled in only at position
 * 0, and the child row holds a nested user list and a field for adding a user by mobile number.
 * Adding sends an "addUser" request through Retrofit. A "success" message logs analytics, may
 * write a log line, reads the user from the Firebase Realtime Database and appends the user to the
 * two lists the nested AddUsersShareAccessAdapter was built with. Any other message opens an
 * invite dialog that was built once in the constructor. A null body or a network failure ends in a
 * toast.
 */
package zenbeno.in.letoilcontrol.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.common.utils.dialogue.ShareAccessInviteDialogBuilder;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.model.ScannedQrCodeModel;
import zenbeno.in.letoilcontrol.model.User;
import zenbeno.in.letoilcontrol.net.ApiClient;
import zenbeno.in.letoilcontrol.net.StoreScannedQrCodeApi;
import zenbeno.in.letoilcontrol.storage.FileUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import in.letoile.myletoile.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareAceessAdapter extends ExpandableRecyclerViewAdapter<ShareAccessViewHolder,
        ShareAccessPlateViewHolder> {

    /**
     * The builder and its dialog are created once and reused for every add that does not succeed.
     * Each time, addUsersList installs a new click listener on the builder.
     */
    private ShareAccessInviteDialogBuilder shareAccessInviteDialogBuilder;
    private Dialog shareAccessInviteDialog;
    private final Activity activity;
    private ShareAccessViewHolder shareAccessViewHolder;
    /**
     * This field and recyclerViewAddUser are overwritten every time a child holder is created.
     * After an add, only the most recently created nested adapter is notified.
     */
    private AddUsersShareAccessAdapter addUsersShareAccessAdapter;
    private RecyclerView recyclerViewAddUser;
    private PlateDetail plateDetail;
    private ArrayList<User> addUsersDataList;
    private ArrayList<String> addUserList;
    private SharedPreferencesManager sharM;

    private StoreScannedQrCodeApi storeScannedQrCodeApi;


    public ShareAceessAdapter(List<? extends ExpandableGroup> groups, PlateDetail plateDetail,
                              Activity activity, ArrayList<User> addUsersDataList,ArrayList<String> addUserList) {
        super(groups);
        this.addUsersDataList = addUsersDataList;

        this.addUserList=addUserList;
        this.activity = activity;
        this.plateDetail = plateDetail;
        sharM = new SharedPreferencesManager(activity);

        shareAccessInviteDialogBuilder = new ShareAccessInviteDialogBuilder(activity);
        shareAccessInviteDialog = shareAccessInviteDialogBuilder.createDialog();
    }

    @Override
    public ShareAccessViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .list_item_share_access_view_holder, parent, false);

        return new ShareAccessViewHolder(layout);
    }

    @Override
    public ShareAccessPlateViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .list_item_share_access_view_holder_info, parent, false);
        // The nested list gets the same addUsersDataList and addUserList objects that this adapter
        // holds. Items appended in addUsersList therefore reach it when its adapter is notified.
        recyclerViewAddUser = layout.findViewById(R.id.recyclerViewAddUser);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        addUsersShareAccessAdapter = new AddUsersShareAccessAdapter(activity, addUsersDataList,
                addUserList,plateDetail);
        recyclerViewAddUser.setLayoutManager(linearLayoutManager);
        recyclerViewAddUser.setAdapter(addUsersShareAccessAdapter);

        return new ShareAccessPlateViewHolder(layout);
    }

    @Override
    public void onBindChildViewHolder(final ShareAccessPlateViewHolder holder, int
            flatPosition, ExpandableGroup group, int childIndex) {
        // The listener is replaced on every bind. It reads the plate from the constructor's
        // plateDetail, not from the bound group.
        holder.buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty field is rejected. Any other text, including spaces or letters, is
                // sent as it is.
                if (!holder.editTextMobile.getText().toString().isEmpty()) {

                    addUsersList(plateDetail.getPlateId(), holder.editTextMobile.getText()
                            .toString());

                } else {
                    Toast.makeText(activity, "Please enter valid number", Toast.LENGTH_SHORT)
                            .show();

                }

            }
        });
    }

    @Override
    public void onBindGroupViewHolder(ShareAccessViewHolder holder, int flatPosition, final
    ExpandableGroup group) {
        shareAccessViewHolder = holder;
        // Only the group at flat position 0 gets text, so any other group row keeps the layout's
        // defaults.
        if (flatPosition == 0) {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.switchChildLock.setVisibility(View.INVISIBLE);
            holder.listItemName.setText("Share Access");
            holder.listItemInfo.setText(activity.getResources().getString(R.string
                    .share_access_txt));
            holder.textListNumber.setText("6");

        }


    }

    /**
     * Sends an "addUser" request for the plate and number. Retrofit gives a null body for an
     * unsuccessful HTTP response, which is shown as a failure to add.
     */
    public void addUsersList(final String plateStr, final String mobNo) {
        // The service is created again on every call and stored in the field before the request is
        // made.
        storeScannedQrCodeApi = ApiClient.getClientNew("https://functions.example/")
                .create(StoreScannedQrCodeApi.class);

        Call<ScannedQrCodeModel> scannedQrCodeModelCall = storeScannedQrCodeApi
                .storeScannedQrCode("addUser", plateStr, mobNo);
        // enqueue runs the request in the background. On Android, Retrofit delivers onResponse and
        // onFailure on the main thread, which is why they can show toasts and touch the adapters.
        scannedQrCodeModelCall.enqueue(new Callback<ScannedQrCodeModel>() {
            @Override
            public void onResponse(Call<ScannedQrCodeModel> call, Response<ScannedQrCodeModel>
                    response) {
                ScannedQrCodeModel scannedQrCodeModel = response.body();

                if (scannedQrCodeModel != null) {
                    // Only the exact message "success" counts as added. Any other message,
                    // including a different letter case, opens the invite dialog.
                    if (scannedQrCodeModel.getMessage().equals("success")) {

                        Bundle params = new Bundle();
                        params.putString("plate_id", plateStr);
                        // substring(3) drops the first three characters of the stored mobile
                        // number, so a 13-character value is logged as its last 10 characters. A
                        // value shorter than 3 characters throws.
                        params.putString("user_id_server", sharM.getPreferenceValueString
                                ("mobileNo").substring(3));
                        params.putString("user_id_client", mobNo);
                        BleApp.mFirebaseAnalytics.logEvent("share_access_btn_add_click", params);
                        // The log file line is written only when the "switchLogging" preference is
                        // exactly "true".
                        if(SharedPreferencesManager.getInstance(activity).getPreferenceValueString
                                ("switchLogging").equals("true")) {
                            FileUtils.generateFileOnMemory(activity, Utilities.logFileName(), "share_access_btn_add_click_" + plateStr + "--" + sharM.getPreferenceValueString
                                    ("mobileNo") + "--" + mobNo);
                        }

                        Toast.makeText(activity, "User succesfully added.", Toast.LENGTH_SHORT)
                                .show();
                        // The new user's profile is read so the list shows the row with its name.
                        FirebaseDatabase.getInstance().getReference("users/" + mobNo)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // Both lists grow together, so entry i in each describes
                                        // the same user. The nested adapter is notified only after
                                        // both appends.
                                        addUsersDataList.add(dataSnapshot.getValue(User.class));
                                        addUserList.add(mobNo);
                                        addUsersShareAccessAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });

                    } else {

                        // Number is not a registered user: offer to invite them
                        shareAccessInviteDialog.show();

                        // The listener is set after the dialog is shown and replaces any earlier
                        // one. "Invite now" opens a share chooser with plain text and closes the
                        // dialog; "later" only closes it.
                        shareAccessInviteDialogBuilder.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                switch (v.getId()) {
                                    case R.id.textViewInviteNow: {
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.setType("text/plain");
                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My Smarthome - " +
                                                "Designer Home Automation");
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out My " +
                                                "Smarthome - Designer Home Automation App \n" +
                                                "Android - https://app.example/android\n" +
                                                "iOS - https://app.example/ios");
                                        activity.startActivity(Intent.createChooser(sendIntent,
                                                "Share image using"));
                                        shareAccessInviteDialog.dismiss();
                                        break;
                                    }
                                    case R.id.txtViewInviteLater: {
                                        shareAccessInviteDialog.dismiss();
                                        break;
                                    }

                                }


                            }
                        });


                    }
                } else {
                    // A null body from an error status goes through onFailure with a null
                    // Throwable, so it ends in the same toast as a network error.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ScannedQrCodeModel> call, Throwable t) {

                // Network and parsing failures, and error statuses, end up here, and the user
                // sees only a generic toast.
                Log.d("onResponse", "Fail");
                Toast.makeText(activity, "Problem while adding", Toast.LENGTH_SHORT).show();

            }
        });


    }

}
