package zenbeno.in.letoilcontrol.common.utils.dialogue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import in.letoile.myletoile.R;

public class AppCloseDialogBuilder {
    private final Dialog profileSaveDialog;
    private Context context;
    private TextView textViewYes;
    private TextView textViewNo;

    /**
     * The title feature must be turned off before setContentView, or Android throws. Being
     * cancelable, back press also closes it.
     */
    public AppCloseDialogBuilder(Context context) {
        this.context = context;
        profileSaveDialog = new Dialog(context);
        profileSaveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profileSaveDialog.setCancelable(true);
        profileSaveDialog.setContentView(R.layout.dialog_app_close);

        textViewYes = (TextView) profileSaveDialog.findViewById(R.id.textViewYes);
        textViewNo = (TextView) profileSaveDialog.findViewById(R.id.txtViewNo);
    }

    public Dialog createDialog() {
        return profileSaveDialog;
    }

    /**
     * Both buttons share one listener, which must tell them apart by view id.
     */
    public void setListener(View.OnClickListener clickListener) {
        textViewYes.setOnClickListener(clickListener);
        textViewNo.setOnClickListener(clickListener);
    }
}
