/*
 * Builds a cancelable, title-less not-connected dialog with one OK button. The message view is
 * exposed but never filled here.
 */
package zenbeno.in.letoilcontrol.common.utils.dialogue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import in.letoile.myletoile.R;

public class NotConnectedDialogBuilder {
    private final Dialog notConnectedDialog;
    private Context context;
    private TextView txtViewOk;
    /**
     * Shows the layout's own text unless a caller sets it through this public field, before or
     * after showing.
     */
    public TextView textViewDialogMsg;

    public NotConnectedDialogBuilder(Context context) {
        this.context = context;
        notConnectedDialog = new Dialog(context);
        notConnectedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        notConnectedDialog.setCancelable(true);
        notConnectedDialog.setContentView(R.layout.dialog_not_connected);

        txtViewOk = notConnectedDialog.findViewById(R.id.txtViewOk);
        textViewDialogMsg = notConnectedDialog.findViewById(R.id.textViewDialogMsg);

    }

    public Dialog createDialog() {
        return notConnectedDialog;
    }

    /**
     * The listener is the only click handling on OK, so it must dismiss the dialog if tapping
     * should close it.
     */
    public void setListener(View.OnClickListener clickListener) {
        txtViewOk.setOnClickListener(clickListener);
    }
}
