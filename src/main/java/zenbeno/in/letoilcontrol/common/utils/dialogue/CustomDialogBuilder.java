/*
 * Builds a single-button message dialog whose title and body text are fixed at construction from
 * the caller's strings. The OK button's click handling is supplied later through setListener.
 */
package zenbeno.in.letoilcontrol.common.utils.dialogue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import in.letoile.myletoile.R;

public class CustomDialogBuilder {
    private final Dialog customeDialog;
    private Context context;
    private TextView txtViewOk;
    private TextView textViewTitleMsg;
    private TextView textViewDialogMessage;

    /**
     * Views are looked up only after setContentView, because findViewById searches the dialog's
     * inflated layout and would return null before it exists.
     */
    public CustomDialogBuilder(Context context, String title, String msg) {
        this.context = context;
        customeDialog = new Dialog(context);
        customeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customeDialog.setCancelable(true);
        customeDialog.setContentView(R.layout.dialog_customise);

        txtViewOk = customeDialog.findViewById(R.id.txtViewOk);
        textViewTitleMsg = customeDialog.findViewById(R.id.textViewTitleMsg);
        textViewDialogMessage = customeDialog.findViewById(R.id.textViewDialogMessage);

        textViewTitleMsg.setText(title);
        textViewDialogMessage.setText(msg);
    }

    public Dialog createDialog() {
        return customeDialog;
    }

    /**
     * Only the OK view gets the listener, and nothing here dismisses the dialog, so the listener
     * has to dismiss it if a tap should close it.
     */
    public void setListener(View.OnClickListener clickListener) {
        txtViewOk.setOnClickListener(clickListener);

    }
}
