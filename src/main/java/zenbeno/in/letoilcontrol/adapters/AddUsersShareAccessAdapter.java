/*
 * Lists the users who share access to one plate. Each row shows a name and avatar from a User, a
 * mobile number from a parallel string list, and a remove button. The two lists are matched by
 * index: row i shows names[i] and numbers[i], and the row count comes from numbers alone, so both
 * lists must stay the same length. Tapping remove sends a "removeUserAccess" request through
 * Retrofit for the plate's id and the row's number. A successful reply logs an analytics event,
 * may write a log line to a file, and drops the entry from both lists. A failed or unexpected
 * reply shows a toast and leaves the lists as they are.
 */
package zenbeno.in.letoilcontrol.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.model.ScannedQrCodeModel;
import zenbeno.in.letoilcontrol.model.User;
import zenbeno.in.letoilcontrol.net.ApiClient;
import zenbeno.in.letoilcontrol.net.StoreScannedQrCodeApi;
import zenbeno.in.letoilcontrol.storage.FileUtils;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.letoile.myletoile.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddUsersShareAccessAdapter extends RecyclerView.Adapter<AddUsersShareAccessAdapter.AddUsersShareAccessViewHolder> {

    private Context context;
    /**
     * Runs parallel to numbers. An entry may be null, and binding then shows a blank name.
     */
    private ArrayList<User> names;
    private ArrayList<String> numbers;
    private PlateDetail plateDetail;
    private StoreScannedQrCodeApi storeScannedQrCodeApi;
    private SharedPreferencesManager sharM;

    public AddUsersShareAccessAdapter(Context context, ArrayList<User> names, ArrayList<String> numbers, PlateDetail plateDetail) {
        this.context = context;
        this.names = names;
        this.numbers = numbers;
        Log.wtf("size11111",names.size()+"--"+numbers.size());
        this.plateDetail = plateDetail;
        // The preference manager is read when a reply arrives, for the signed-in number and the
        // logging switch.
        sharM =SharedPreferencesManager.getInstance(context);
    }

    @Override
    public AddUsersShareAccessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_view_add_users, parent, false);
        return new AddUsersShareAccessViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddUsersShareAccessViewHolder holder, final int position) {

        // A null User leaves the name empty and the default avatar; a recycled holder keeps
        // nothing of the row it showed before.
        if (names.get(position) != null) {
            // The name is the first and last name joined by a space. A null part is printed as the
            // text null by string concatenation.
            holder.txtViewName.setText(names.get(position).getFname() + " " + names.get(position).getLname());

                // Picasso loads the photo asynchronously and shows the default avatar while it
                // loads.
                Picasso
                        .with(context)
                        .load(names.get(position).getProfilePhotoUrl())
                        .placeholder(R.mipmap.ic_default_avatar)
                        .into(holder.imgvUserAvatar);
        } else {
            holder.txtViewName.setText("");
            Picasso.with(context).cancelRequest(holder.imgvUserAvatar);
            holder.imgvUserAvatar.setImageResource(R.mipmap.ic_default_avatar);
        }
        // The number is shown for every row, whether or not a User is present.
        holder.txtViewNumber.setText(numbers.get(position));

            // The click only sends the removal request; the row is taken out of the lists when the
            // server's reply arrives.
            holder.imgViewRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeUsersList(plateDetail.getPlateId(), numbers.get(position));
                    notifyDataSetChanged();
                }
            });
    }

    @Override
    public int getItemCount() {
        // The row count comes from numbers, so names must be at least as long or binding throws.
        return numbers.size();
    }

    public class AddUsersShareAccessViewHolder extends RecyclerView.ViewHolder {
        public TextView txtViewNumber;
        public TextView txtViewName;
        public CircleImageView imgvUserAvatar;
        public ImageView imgViewRemove;

        public AddUsersShareAccessViewHolder(View itemView) {
            super(itemView);
            txtViewNumber = itemView.findViewById(R.id.txtViewNumber);
            txtViewName = itemView.findViewById(R.id.txtViewName);
            imgvUserAvatar = itemView.findViewById(R.id.imgvUserAvatar);
            imgViewRemove = itemView.findViewById(R.id.imgViewRemove);
        }
    }


    /**
     * Builds a new client and API instance on every call, then enqueues the request. On Android,
     * Retrofit runs the callbacks on the main thread, so the toasts and notifyDataSetChanged
     * inside them run on the UI thread. The access is removed from the lists only if mobNo is an
     * exact value in numbers.
     */
    public void removeUsersList(final String plateStr, String mobNo) {

        storeScannedQrCodeApi = ApiClient.getClientNew("http://api-host.example/")
                .create(StoreScannedQrCodeApi.class);
        Call<ScannedQrCodeModel> qrCodeModelCall = storeScannedQrCodeApi.storeScannedQrCode("removeUserAccess",
                plateStr, mobNo);

        qrCodeModelCall.enqueue(new Callback<ScannedQrCodeModel>() {
            @Override
            public void onResponse(Call<ScannedQrCodeModel> call, Response<ScannedQrCodeModel> response) {
                // onResponse runs for any HTTP status. Retrofit gives a body only for successful
                // statuses, and only a "success" Message means the access was removed.
                ScannedQrCodeModel scannedQrCodeModel = response.body();
                if (scannedQrCodeModel == null || !"success".equals(scannedQrCodeModel.getMessage())) {
                    // Reuses the failure path with a null Throwable, so a non-success reply shows
                    // the same toast as a network error.
                    onFailure(call, null);
                    return;
                }

                Log.d("ShareAccessAddUser", response.body().toString()
                        +"--"+scannedQrCodeModel.getMessage());

                Bundle params = new Bundle();
                params.putString("plate_id", plateStr);
                // Keeps the stored number from its fourth character on. A stored value shorter
                // than three characters throws StringIndexOutOfBoundsException.
                params.putString("user_id_server", sharM.getPreferenceValueString("mobileNo").substring(3));
                params.putString("user_id_client", mobNo);
                BleApp.mFirebaseAnalytics.logEvent("share_access_btn_remove_click", params);

                // Only the exact string "true" turns on file logging. The line records the plate,
                // the full stored number and the removed number.
                if (sharM.getPreferenceValueString("switchLogging").equals("true")) {
                    FileUtils.generateFileOnMemory(context
                            , Utilities.logFileName()
                            , "share_access_btn_remove_click."+ plateStr+"--"+sharM.getPreferenceValueString("mobileNo")+"--"+mobNo);
                }


                Toast.makeText(context, "User removed successfully", Toast.LENGTH_SHORT).show();
                // The row goes once the server has removed the access; the reply to a second tap
                // finds it gone already.
                if (numbers.contains(mobNo)) {
                    // The index is taken before the number is removed, because names is cut at the
                    // number's position. Removing by index from names and by value from numbers
                    // keeps the two lists aligned. With duplicate numbers, only the first
                    // occurrence is removed from each list.
                    names.remove(numbers.indexOf(mobNo));
                    numbers.remove(mobNo);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ScannedQrCodeModel> call, Throwable t) {
                // t is null when this is reached from onResponse.
                Log.d("onResponse", "Fail");
                Toast.makeText(context, "Problem while removing", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
