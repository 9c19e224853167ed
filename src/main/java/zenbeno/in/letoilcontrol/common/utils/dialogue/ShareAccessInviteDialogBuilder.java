/*
 * Builds one untitled, cancelable invite dialog from the share-access layout at construction and
 * returns that same Dialog instance on every createDialog call. Callers install a single click
 * listener with setListener and tell the invite-now and invite-later buttons apart by view id.
 */
package zenbeno.in.letoilcontrol.common.utils.dialogue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import in.letoile.myletoile.R;

public class ShareAccessInviteDialogBuilder {

    private final Dialog shareAccessInviteDialog;
    private Context context;
    private TextView textViewInviteNow, textViewInviteLater;

    public ShareAccessInviteDialogBuilder(Context context) {
        this.context = context;
        shareAccessInviteDialog = new Dialog(context);
        shareAccessInviteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareAccessInviteDialog.setCancelable(true);
        shareAccessInviteDialog.setContentView(R.layout.dialog_share_access_invite);
        textViewInviteNow = shareAccessInviteDialog.findViewById(R.id.textViewInviteNow);
        textViewInviteLater = shareAccessInviteDialog.findViewById(R.id.txtViewInviteLater);
    }

    public Dialog createDialog() {
        return shareAccessInviteDialog;
    }

    /**
     * Both buttons share one listener, and a later call replaces it on both.
     */
    public void setListener(View.OnClickListener listener) {
        textViewInviteNow.setOnClickListener(listener);
        textViewInviteLater.setOnClickListener(listener);
    }
}
