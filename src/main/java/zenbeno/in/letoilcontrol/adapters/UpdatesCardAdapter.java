package zenbeno.in.letoilcontrol.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.letoile.myletoile.R;

import java.util.List;

/**
 * Shows each update card label in its own row.
 */
public class UpdatesCardAdapter extends RecyclerView.Adapter<UpdatesCardAdapter.UpdatesCardViewHolder> {

    private List<String> updateCardList;

    /**
     * The raw List is stored as List<String>. Every element must be a String, or binding fails
     * with ClassCastException.
     */
    public UpdatesCardAdapter(List updateCardList) {
        this.updateCardList = updateCardList;
    }

    @Override
    public UpdatesCardAdapter.UpdatesCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_view_update_card, parent, false);
        return new UpdatesCardAdapter.UpdatesCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UpdatesCardAdapter.UpdatesCardViewHolder holder, int position) {
        holder.txtViewUpdateCard.setText(updateCardList.get(position));
    }

    @Override
    public int getItemCount() {
        return updateCardList.size();
    }


    public class UpdatesCardViewHolder extends RecyclerView.ViewHolder {
        public TextView txtViewUpdateCard;

        public UpdatesCardViewHolder(View itemView) {
            super(itemView);
            txtViewUpdateCard = itemView.findViewById(R.id.txtViewUpdateCard);
        }
    }
}
