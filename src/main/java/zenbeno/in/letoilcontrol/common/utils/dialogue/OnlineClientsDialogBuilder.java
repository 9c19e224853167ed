/*
 * Builds a cancelable, title-less dialog that holds a list for online clients and exposes that
 * RecyclerView so the caller can fill it.
 */
package zenbeno.in.letoilcontrol.common.utils.dialogue;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Window;

import in.letoile.myletoile.R;

public class OnlineClientsDialogBuilder {
    /**
     * Starts empty; the caller must give it a layout manager and an adapter, because a
     * RecyclerView shows no rows without both.
     */
    public RecyclerView recyclerViewOnlineClients;
    private final Dialog onlineClientsDialog;
    private Context context;

    public OnlineClientsDialogBuilder(Context context) {
        this.context = context;
        onlineClientsDialog = new Dialog(context);
        onlineClientsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        onlineClientsDialog.setCancelable(true);
        onlineClientsDialog.setContentView(R.layout.dialog_online_clinets);

        recyclerViewOnlineClients = onlineClientsDialog.findViewById(R.id.recyclerViewOnlineClients);
    }

    /**
     * No buttons are wired, so the dialog closes only when it is cancelled or dismissed
     * explicitly.
     */
    public Dialog createDialog() {
        return onlineClientsDialog;
    }
}
