package zenbeno.in.letoilcontrol.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.letoile.myletoile.R;

import java.util.List;

/**
 * Shows each update info line in its own row.
 */
public class UpdatesInfoAdapter extends RecyclerView.Adapter<UpdatesInfoAdapter.UpdatesInfoViewHolder> {

    private List<String> updateInfoList;

    /**
     * The raw List is stored as List<String>. Every element must be a String, or binding fails
     * with ClassCastException.
     */
    public UpdatesInfoAdapter(List updateInfoList) {
        this.updateInfoList = updateInfoList;
    }

    @Override
    public UpdatesInfoAdapter.UpdatesInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_view_update_info, parent, false);
        return new UpdatesInfoAdapter.UpdatesInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UpdatesInfoAdapter.UpdatesInfoViewHolder holder, int position) {
        holder.txtViewUpdateInfo.setText(updateInfoList.get(position));
    }

    @Override
    public int getItemCount() {
        return updateInfoList.size();
    }


    public class UpdatesInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView txtViewUpdateInfo;

        public UpdatesInfoViewHolder(View itemView) {
            super(itemView);
            txtViewUpdateInfo = itemView.findViewById(R.id.txtViewUpdateInfo);
        }
    }
}
