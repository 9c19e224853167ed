/*
 * Lists users one per row as a single line of text built from each user's type and name. When the
 * user has a city, the line has type, full name and city; without one, it has only type and first
 * name.
 */
package zenbeno.in.letoilcontrol.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenbeno.in.letoilcontrol.model.User;

import in.letoile.myletoile.R;

import java.util.ArrayList;

public class OnlineClientsAdapter extends RecyclerView.Adapter<OnlineClientsAdapter.OnlineClientsViewHolder> {

    private ArrayList<User> arrayList;

    public OnlineClientsAdapter(ArrayList<User> arrayList) {
        this.arrayList = arrayList;
    }

    public class OnlineClientsViewHolder extends RecyclerView.ViewHolder {
        private TextView txtViewOnlineClients;
        public OnlineClientsViewHolder(View itemView) {
            super(itemView);
            txtViewOnlineClients = itemView.findViewById(R.id.txtViewOnlineClients);
        }
    }

    @Override
    public OnlineClientsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_clients, parent, false);
        return new OnlineClientsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OnlineClientsViewHolder holder, int position) {

        // A user of type T named A B in city C shows as "T - A B - C". With no city the same user
        // shows as "T - A", and the last name is left out too.
        if(arrayList.get(position).getCity() != null){
            holder.txtViewOnlineClients.setText(arrayList.get(position).getType()
                    +" - "+arrayList.get(position).getFname()+" "
                    +arrayList.get(position).getLname()+" - "+arrayList.get(position).getCity());
        }else {
            holder.txtViewOnlineClients.setText(arrayList.get(position).getType()
                    +" - "+arrayList.get(position).getFname());
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the given list's current size.
        return arrayList.size();
    }


}
