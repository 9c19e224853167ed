/*
 * Builds a cancelable, title-less dialog that shows a message supplied by the caller, with a
 * single OK button whose click handling the caller provides.
 */
package zenbeno.in.letoilcontrol.common.utils.dialogue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import in.letoile.myletoile.R;

public class FirmwareVersionDialogBuilder {
    /**
     * Public so a caller can replace the message after construction, including while the dialog is
     * showing.
     */
    public TextView textViewDialogMsg;
    private final Dialog firmwareVersionDialog;
    private Context context;
    private TextView textViewOk;

    public FirmwareVersionDialogBuilder(Context context, String message) {
        this.context = context;
        firmwareVersionDialog = new Dialog(context);
        firmwareVersionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        firmwareVersionDialog.setCancelable(true);
        firmwareVersionDialog.setContentView(R.layout.dialog_firmwareversion);

        textViewOk = firmwareVersionDialog.findViewById(R.id.textViewOk);
        textViewDialogMsg = firmwareVersionDialog.findViewById(R.id.textViewConfirmMsg);

        textViewDialogMsg.setText(message);
    }

    public Dialog createDialog() {
        return firmwareVersionDialog;
    }

    public void setListener(View.OnClickListener clickListener) {
        // Clicking OK only runs the listener, and the dialog stays open unless the listener
        // dismisses it.
        textViewOk.setOnClickListener(clickListener);
    }
}
