/*
 * Builds a title-less, cancelable dialog from the app-close layout and exposes its yes and no text
 * views for click handling.
 */
package zenbeno.in.letoilcontrol.common.utils.dialogue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import in.letoile.myletoile.R;

public class AppCloseDialogBuilder {
    private final Dialog appCloseDialog;
    private Context context;
    private TextView textViewYes;
    private TextView textViewNo;

    /**
     * The dialog is built once here, so createDialog returns this same instance on every call.
     */
    public AppCloseDialogBuilder(Context context) {
        this.context = context;
        appCloseDialog = new Dialog(context);
        appCloseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        appCloseDialog.setCancelable(true);
        appCloseDialog.setContentView(R.layout.dialog_app_close);

        textViewYes = appCloseDialog.findViewById(R.id.textViewYes);
        textViewNo = appCloseDialog.findViewById(R.id.txtViewNo);
    }

    public Dialog createDialog() {
        return appCloseDialog;
    }

    /**
     * Both buttons share one listener, so it must tell them apart by the clicked view's id.
     */
    public void setListener(View.OnClickListener clickListener) {
        textViewYes.setOnClickListener(clickListener);
        textViewNo.setOnClickListener(clickListener);
    }
}
