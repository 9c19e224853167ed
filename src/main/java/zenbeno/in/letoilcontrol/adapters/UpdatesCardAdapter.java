/*
 * Shows a list of strings in a RecyclerView, one row per string, each row inflated from a layout
 * with its text in one TextView. The public constructor uses the update card row; subclasses pass
 * their own row layout and text id through the protected constructor.
 */
package zenbeno.in.letoilcontrol.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.letoile.myletoile.R;

import java.util.List;

/**
 * Shows each update card label in its own row. UpdatesInfoAdapter shows the info lines the same
 * way, on its own row layout.
 */
public class UpdatesCardAdapter extends RecyclerView.Adapter<UpdatesCardAdapter.UpdatesCardViewHolder> {

    /**
     * Held by reference, not copied, so later edits to the caller's list reach the rows only once
     * the adapter is notified.
     */
    private List<String> updateCardList;
    private final int rowLayout, textId;

    public UpdatesCardAdapter(List updateCardList) {
        this(updateCardList, R.layout.item_list_view_update_card, R.id.txtViewUpdateCard);
    }

    /** Each row is rowLayout, with its text in the TextView textId. */
    protected UpdatesCardAdapter(List updateCardList, int rowLayout, int textId) {
        this.updateCardList = updateCardList;
        this.rowLayout = rowLayout;
        this.textId = textId;
    }

    @Override
    public UpdatesCardAdapter.UpdatesCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches rows itself; passing parent still
        // gives the row its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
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


    /**
     * Inner rather than static, so each holder reads textId from its own adapter.
     */
    public class UpdatesCardViewHolder extends RecyclerView.ViewHolder {
        public TextView txtViewUpdateCard;

        public UpdatesCardViewHolder(View itemView) {
            super(itemView);
            txtViewUpdateCard = itemView.findViewById(textId);
        }
    }
}
