/*
 * Prepares a cancelable dialog without a title bar from the call-confirmation layout, with yes and
 * no buttons wired to a listener the caller supplies.
 */
package zenbeno.in.letoilcontrol.common.utils.dialogue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import in.letoile.myletoile.R;

public class CallConfirmationDialogBuilder {
    private final Dialog callConfirmationDialog;
    private Context context;
    private TextView textViewYes;
    private TextView textViewNo;

    public CallConfirmationDialogBuilder(Context context) {
        this.context = context;
        callConfirmationDialog = new Dialog(context);
        callConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable means the back key dismisses the dialog without either button's listener
        // running.
        callConfirmationDialog.setCancelable(true);
        callConfirmationDialog.setContentView(R.layout.dialog_call_confirmation);

        textViewYes = callConfirmationDialog.findViewById(R.id.textViewYes);
        textViewNo = callConfirmationDialog.findViewById(R.id.txtViewNo);
    }

    public Dialog createDialog() {
        return callConfirmationDialog;
    }

    /**
     * The same listener handles yes and no, so its onClick must branch on the view id.
     */
    public void setListener(View.OnClickListener clickListener) {
        textViewYes.setOnClickListener(clickListener);
        textViewNo.setOnClickListener(clickListener);
    }
}
