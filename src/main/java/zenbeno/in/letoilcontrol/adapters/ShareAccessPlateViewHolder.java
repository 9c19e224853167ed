/*
 * Holds the views of the share-access child row: a number label, a text field for a mobile number,
 * and the add button that ShareAceessAdapter wires up in onBindChildViewHolder.
 */
package zenbeno.in.letoilcontrol.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import in.letoile.myletoile.R;

public class ShareAccessPlateViewHolder extends ChildViewHolder {

    public TextView txtViewMobileNo;
    public EditText editTextMobile;
    public Button buttonAdd;

    public ShareAccessPlateViewHolder(View itemView) {
        super(itemView);
        txtViewMobileNo = itemView.findViewById(R.id.txtViewMobileNo);
        editTextMobile = itemView.findViewById(R.id.editTextMobile);
        buttonAdd = itemView.findViewById(R.id.buttonAdd);
    }

}
