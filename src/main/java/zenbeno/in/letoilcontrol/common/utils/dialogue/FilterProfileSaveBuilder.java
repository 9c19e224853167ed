/*
 * Builds a cancelable, title-less dialog from the profile-save layout with Save and Cancel views,
 * both routed to one click listener that the caller supplies.
 */
package zenbeno.in.letoilcontrol.common.utils.dialogue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import in.letoile.myletoile.R;

public class FilterProfileSaveBuilder {
    private final Dialog profileSaveDialog;
    private Context context;
    private TextView txtViewSave;
    private TextView txtViewCancel;

    public FilterProfileSaveBuilder(Context context) {
        this.context = context;
        profileSaveDialog = new Dialog(context);
        profileSaveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelling with the back key closes the dialog without calling the click listener.
        profileSaveDialog.setCancelable(true);
        profileSaveDialog.setContentView(R.layout.dialog_profile_save);

        txtViewSave = profileSaveDialog.findViewById(R.id.txtViewSave);
        txtViewCancel = profileSaveDialog.findViewById(R.id.txtViewCancel);
    }

    public Dialog createDialog() {
        return profileSaveDialog;
    }

    /**
     * Save and Cancel share the listener, which tells them apart by view id and must dismiss the
     * dialog itself.
     */
    public void setListener(View.OnClickListener clickListener) {
        txtViewSave.setOnClickListener(clickListener);
        txtViewCancel.setOnClickListener(clickListener);
    }
}
