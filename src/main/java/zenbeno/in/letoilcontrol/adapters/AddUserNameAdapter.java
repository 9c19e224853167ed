/*
 * Shows a list of strings in a RecyclerView, one row per entry, each put into the single text view
 * of an inflated row layout. The adapter keeps a reference to the list it is given, so later
 * changes to that list appear once the adapter is notified.
 */
package zenbeno.in.letoilcontrol.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.letoile.myletoile.R;

import java.util.ArrayList;

public class AddUserNameAdapter extends RecyclerView.Adapter<AddUserNameAdapter.AddUserNameViewHolder> {

    private ArrayList<String> arrayListUserName;

    public AddUserNameAdapter(ArrayList<String> arrayListUserName) {
        this.arrayListUserName = arrayListUserName;
    }

    /**
     * Looks up the text view once per inflated row, so binding only has to set text.
     */
    public class AddUserNameViewHolder extends RecyclerView.ViewHolder {

        private TextView txtViewUserName;

        public AddUserNameViewHolder(View itemView) {
            super(itemView);

            txtViewUserName = itemView.findViewById(R.id.txtViewUserName);
        }
    }

    @Override
    public AddUserNameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_add_user_name_view_holder, parent, false);
        return new AddUserNameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddUserNameViewHolder holder, int position) {

        holder.txtViewUserName.setText(arrayListUserName.get(position).toString());
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list's current size.
        return arrayListUserName.size();
    }
}
