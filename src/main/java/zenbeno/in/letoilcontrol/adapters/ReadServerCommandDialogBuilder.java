/*
 * Builds a cancelable, untitled dialog from a layout in the constructor and hands it out through
 * createDialog. setListener puts one listener on both the cancel and apply texts, so that listener
 * must tell them apart, for example by the clicked view's id.
 */
package zenbeno.in.letoilcontrol.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import in.letoile.myletoile.R;

public class ReadServerCommandDialogBuilder {
    private final Dialog readServerCommandDialog;
    private Context context;

    private TextView textViewApply;
    private TextView textViewCancel;

    public ReadServerCommandDialogBuilder(Context context) {
        this.context = context;
        readServerCommandDialog = new Dialog(context);
        readServerCommandDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        readServerCommandDialog.setCancelable(true);
        readServerCommandDialog.setContentView(R.layout.dialog_read_switch_details);

        textViewCancel = readServerCommandDialog.findViewById(R.id.textViewCancel);
        textViewApply = readServerCommandDialog.findViewById(R.id.txtViewApply);
    }

    /**
     * Returns the same dialog built in the constructor, not a new one.
     */
    public Dialog createDialog() {
        return readServerCommandDialog;
    }

    /**
     * Call after construction; until then, taps on either text do nothing.
     */
    public void setListener(View.OnClickListener onItemClickListener) {
        textViewCancel.setOnClickListener(onItemClickListener);
        textViewApply.setOnClickListener(onItemClickListener);
    }
}
