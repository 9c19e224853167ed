/*
 * Builds the switch-info dialog once in the constructor, looks up its views, and exposes most of
 * them as public fields so callers can set and read the plate fields, switch name, toggles and
 * online-clients list directly. createDialog returns that same Dialog every time. setListener
 * sends clicks from OK, Save and Reset to one listener, which tells them apart by view id.
 */
package zenbeno.in.letoilcontrol.common.utils.dialogue;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import in.letoile.myletoile.R;

import java.util.ArrayList;

public class SwitchInfoDialogBuilder {
    /**
     * These fields are public so callers can work on the views without accessors; each is null if
     * dialog_switch_info lacks the matching id, since findViewById returns null then.
     */
    public RecyclerView recyclerViewOnlineClients;
    public TextView editTxtPlateId, editTxtPlateOwner;
    public EditText edittxtSwitchName;
    public Switch switchConnection, switchLogging, switchAutoConnect;
    public ArrayList<String> arrays;
    public TextView buttonSave, txtViewReset, txtViewSendLog;
    private final Dialog switchInfoDialog;
    private Context context;
    private TextView txtViewOk;

    public SwitchInfoDialogBuilder(Context context) {
        this.context = context;
        switchInfoDialog = new Dialog(context);
        switchInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        switchInfoDialog.setCancelable(true);
        switchInfoDialog.setContentView(R.layout.dialog_switch_info);
        txtViewOk = switchInfoDialog.findViewById(R.id.txtViewOk);
        editTxtPlateId = switchInfoDialog.findViewById(R.id.editTxtPlateId);
        editTxtPlateOwner = switchInfoDialog.findViewById(R.id.editTxtPlateOwner);
        edittxtSwitchName = switchInfoDialog.findViewById(R.id.edittxtSwitchName);
        buttonSave = switchInfoDialog.findViewById(R.id.buttonSave);
        switchConnection = switchInfoDialog.findViewById(R.id.switchConnection);
        switchLogging = switchInfoDialog.findViewById(R.id.switchLogging);
        switchAutoConnect = switchInfoDialog.findViewById(R.id.switchAutoConnect);
        txtViewReset = switchInfoDialog.findViewById(R.id.textViewReset);
        txtViewSendLog = switchInfoDialog.findViewById(R.id.txtViewSendLog);
        recyclerViewOnlineClients = switchInfoDialog.findViewById(R.id.recyclerViewOnlineClients);
        // Preloaded with two fixed strings; nothing in this class reads it.
        arrays = new ArrayList<>();
        arrays.add("One");
        arrays.add("Two");
    }

    public Dialog createDialog() {
        return switchInfoDialog;
    }

    /**
     * The send-log view gets no listener here; a caller can set one through the public
     * txtViewSendLog field.
     */
    public void setListener(View.OnClickListener listener) {
        txtViewOk.setOnClickListener(listener);
        buttonSave.setOnClickListener(listener);
        txtViewReset.setOnClickListener(listener);
    }
}
