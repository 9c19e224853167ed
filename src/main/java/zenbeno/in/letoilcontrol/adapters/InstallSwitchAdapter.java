/*
 * Shows a list of switch names, one row each. Binding sets only the name text, so the row's image
 * and info views keep what the layout gives them.
 */
package zenbeno.in.letoilcontrol.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.letoile.myletoile.R;

import java.util.List;

public class InstallSwitchAdapter extends RecyclerView.Adapter<InstallSwitchAdapter.InstallSwitchViewHolder> {

    private List<String> switchesList;

    /**
     * Takes a raw List, so the compiler does not check that it holds strings. A non-String element
     * fails with ClassCastException when its row is bound.
     */
    public InstallSwitchAdapter(List switchesList) {
        this.switchesList = switchesList;
    }

    @Override
    public InstallSwitchAdapter.InstallSwitchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_view_install_switch, parent, false);
        return new InstallSwitchAdapter.InstallSwitchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InstallSwitchAdapter.InstallSwitchViewHolder holder, int position) {
        holder.txtViewName.setText(switchesList.get(position));
    }

    @Override
    public int getItemCount() {
        // The row count follows the given list's current size, and an empty list shows no rows.
        return switchesList.size();
    }


    public class InstallSwitchViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageViewSwitch;
        public TextView txtViewName;
        public TextView txtViewSwitchInfo;

        public InstallSwitchViewHolder(View itemView) {
            super(itemView);
            imageViewSwitch = itemView.findViewById(R.id.imageViewSwitch);
            txtViewName = itemView.findViewById(R.id.txtViewName);
            txtViewSwitchInfo = itemView.findViewById(R.id.txtViewSwitchInfo);
        }
    }
}
