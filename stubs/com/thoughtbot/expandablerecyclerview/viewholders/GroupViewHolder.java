// Stand-in for thoughtbot expandablerecyclerview's GroupViewHolder: a group row; the adapter toggles
// the group on a click of the row and then calls expand() or collapse().
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GroupViewHolder extends RecyclerView.ViewHolder {
    public GroupViewHolder(View itemView) {
        super(itemView);
    }

    public void expand() {
    }

    public void collapse() {
    }
}
