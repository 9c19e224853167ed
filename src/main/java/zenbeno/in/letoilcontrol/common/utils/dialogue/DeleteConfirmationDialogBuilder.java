/*
 * Builds a cancelable, title-less delete-confirmation dialog with yes and no buttons. Callers can
 * attach either a shared click listener for the buttons or a dismiss listener on the dialog
 * itself.
 */
package zenbeno.in.letoilcontrol.common.utils.dialogue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import in.letoile.myletoile.R;

public class DeleteConfirmationDialogBuilder {
    private final Dialog deleteConfirmationDialog;
    private Context context;
    private TextView textViewYes;
    private TextView textViewNo;

    public DeleteConfirmationDialogBuilder(Context context) {
        this.context = context;
        deleteConfirmationDialog = new Dialog(context);
        deleteConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteConfirmationDialog.setCancelable(true);
        deleteConfirmationDialog.setContentView(R.layout.dialog_delete_confirmation);

        textViewYes = deleteConfirmationDialog.findViewById(R.id.textViewYes);
        textViewNo = deleteConfirmationDialog.findViewById(R.id.txtViewNo);
    }

    public Dialog createDialog() {
        return deleteConfirmationDialog;
    }

    /**
     * Yes and no share this listener, so it has to check the clicked view's id to tell the two
     * apart.
     */
    public void setListener(View.OnClickListener clickListener) {
        textViewYes.setOnClickListener(clickListener);
        textViewNo.setOnClickListener(clickListener);
    }

    /**
     * This overload registers on the dialog rather than on a button, so it fires on any dismissal,
     * including a back-key cancel or a dismiss called from the click listener.
     */
    public void setListener(DialogInterface.OnDismissListener clickListener) {
        deleteConfirmationDialog.setOnDismissListener(clickListener);
    }
}
