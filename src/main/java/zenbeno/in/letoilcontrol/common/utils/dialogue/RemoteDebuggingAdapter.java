/*
 * Backs a fixed three-row remote debugging list in which each row's button starts one action. Row
 * 0 opens a call-confirmation dialog. Row 1 sends a timed series of write commands to the plate
 * identified by its MAC id. Row 2 asks the presenter to read commands from the server. The adapter
 * is also the presenter's view, so results come back through receiveCommandSuccesfully and
 * sendSwitchDetailsSuccessfully, which show dialogs built once in the constructor. Rows 1 and 2
 * and the call confirmation log an analytics event with the plate id and the stored mobile number
 * minus its first three characters.
 */
package zenbeno.in.letoilcontrol.common.utils.dialogue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.adapters.ReadServerCommandDialogBuilder;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.ui.remote_debugging.RemoteDebugginView;
import zenbeno.in.letoilcontrol.ui.remote_debugging.RemoteDebuggingPresenter;

import in.letoile.myletoile.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements RemoteDebugginView so the presenter created in the constructor can call back into
 * this adapter.
 */
public class RemoteDebuggingAdapter extends RecyclerView.Adapter<RemoteDebuggingAdapter.RemoteDebuggingViewHolder>
        implements RemoteDebugginView {
    /**
     * Per-row texts, read by index in onBindViewHolder; because getItemCount is fixed at 3, each
     * list needs at least three entries or binding throws IndexOutOfBoundsException.
     */
    private final ArrayList<String> titleList;
    private final ArrayList<String> infoList;
    private final ArrayList<String> buttonList;
    private final Context context;
    private final Activity activity;
    /**
     * Each dialog and its builder is created once per adapter and shared by every row; the
     * builders hold the views that setListener wires, while the Dialog fields are what gets shown
     * and dismissed.
     */
    private CallConfirmationDialogBuilder callConfirmationDialogBuilder;
    private Dialog dialogCall, dialogSendSwitchDetails;
    private CustomDialogBuilder customDialogBuilder;
    private SharedPreferencesManager sharedPreferencesManager;
    private ReadServerCommandDialogBuilder readServerCommandDialogBuilder;
    private Dialog readServerDialog;
    private RemoteDebuggingPresenter remoteDebuggingPresenter;
    /**
     * Supplies the plate id for analytics and the MAC id that every write command is addressed to;
     * it is read on each click, so it must stay non-null for the adapter's life.
     */
    private final PlateDetail plateDetail;

    public RemoteDebuggingAdapter(Context context, ArrayList<String> titleList, ArrayList<String> infoList, ArrayList<String> buttonList, Activity activity, PlateDetail plateDetail) {
        this.context = context;
        this.titleList = titleList;
        this.infoList = infoList;
        this.buttonList = buttonList;
        this.plateDetail = plateDetail;
        this.activity = activity;

        callConfirmationDialogBuilder = new CallConfirmationDialogBuilder(context);
        dialogCall = callConfirmationDialogBuilder.createDialog();
        customDialogBuilder = new CustomDialogBuilder(context, context.getResources().getString(R.string.send_switch_details_title), context.getResources().getString(R.string.send_switch_details_info));
        dialogSendSwitchDetails = customDialogBuilder.createDialog();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(activity);
        readServerCommandDialogBuilder = new ReadServerCommandDialogBuilder(context);
        readServerDialog = readServerCommandDialogBuilder.createDialog();
        // The presenter gets this adapter as its view, so its results arrive through the
        // RemoteDebugginView methods below.
        remoteDebuggingPresenter = new RemoteDebuggingPresenter(this, activity, plateDetail);
    }

    @Override
    public RemoteDebuggingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_remote_debugging, parent, false);
        return new RemoteDebuggingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RemoteDebuggingViewHolder holder, final int position) {
        // Only the first row's title is set bold.
        if (position == 0) {
            holder.txtViewTitle.setTypeface(null, Typeface.BOLD);
        }
        holder.txtViewTitle.setText(titleList.get(position));
        holder.txtViewInfo.setText(infoList.get(position));
        holder.buttonRemote.setText(buttonList.get(position));
        // Every branch computes the same value, so rows 0, 1 and 2 show step numbers 1, 2 and 3;
        // concatenating with the empty string turns the int into text.
        if (position == 0) {
            holder.textStepNumber.setText("" + (position + 1));
        } else if (position == 1) {
            holder.textStepNumber.setText("" + (position + 1));
        } else if (position == 2) {
            holder.textStepNumber.setText("" + (position + 1));
        }

        // The handler branches on the bind-time position captured by the closure; any position
        // above 2 does nothing on click.
        holder.buttonRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    dialogCall.show();
                } else if (position == 1) {
                    sendCommands(remoteDebuggingPresenter, plateDetail, holder);
                    // The analytics bundle is built as soon as sendCommands returns, which is
                    // immediately, because sendCommands only schedules the writes.
                    Bundle bundle = new Bundle();
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    // substring(3) drops the first three characters of the stored mobile number; a
                    // value shorter than three characters makes it throw
                    // StringIndexOutOfBoundsException.
                    bundle.putString("user_id", sharedPreferencesManager.getPreferenceValueString("mobileNo").substring(3));
                    BleApp.mFirebaseAnalytics.logEvent("button_send_switch_details", bundle);
                } else if (position == 2) {
                    receiveCommands(remoteDebuggingPresenter, plateDetail);
                    Bundle bundle = new Bundle();
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharedPreferencesManager.getPreferenceValueString("mobileNo").substring(3));
                    BleApp.mFirebaseAnalytics.logEvent("button_receive_switch_details", bundle);
                }
            }
        });

        // These dialog listeners are installed again on every bind, with the same behaviour each
        // time, on the builders shared by all rows.
        callConfirmationDialogBuilder.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.textViewYes:
                        Utilities.makeCall(context);
                        Bundle bundle = new Bundle();
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharedPreferencesManager.getPreferenceValueString("mobileNo").substring(3));
                        // With no break, the Yes case falls through into the No case, so after
                        // starting the call and logging the event the dialog is also dismissed.
                        BleApp.mFirebaseAnalytics.logEvent("button_cust_care", bundle);
                    case R.id.txtViewNo:
                        dialogCall.dismiss();
                        break;
                }
            }
        });
        customDialogBuilder.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.txtViewOk:
                        dialogSendSwitchDetails.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Delegates the server read to the presenter; this adapter handles a successful read in
     * receiveCommandSuccesfully.
     */
    private void receiveCommands(RemoteDebuggingPresenter remoteDebuggingPresenter, PlateDetail plateDetail) {
        remoteDebuggingPresenter.readServerCommand(plateDetail);
    }

    /**
     * Shows the row's progress overlay, then sends eleven write commands to the plate's MAC id
     * through a chain of nested postDelayed calls. Each step is posted 1000 ms after the previous
     * one ran, so the first write goes out about 1 s after the click and the last about 11 s
     * after, when the overlay is hidden. Nesting fixes the order, because a step is only posted
     * once the step before it has sent. The four middle commands come from
     * Utilities.createCheckSumForMoods applied to fixed prefixes; the others are literal strings.
     */
    private void sendCommands(final RemoteDebuggingPresenter remoteDebuggingPresenter, final PlateDetail plateDetail, final RemoteDebuggingViewHolder remoteDebuggingViewHolder) {
        remoteDebuggingViewHolder.frameProgress.setVisibility(View.VISIBLE);
        // new Handler() binds to the calling thread's Looper, here the main thread that delivered
        // the click, so every step and the visibility change run on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                remoteDebuggingPresenter.sendWriteCmd("82008203", plateDetail.getMacId().toString());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        remoteDebuggingPresenter.sendWriteCmd("22002203", plateDetail.getMacId().toString());
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                remoteDebuggingPresenter.sendWriteCmd("c200c203", plateDetail.getMacId().toString());
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        remoteDebuggingPresenter.sendWriteCmd("d200d203", plateDetail.getMacId().toString());
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                remoteDebuggingPresenter.sendWriteCmd(Utilities.createCheckSumForMoods("420101"), plateDetail.getMacId().toString());
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        remoteDebuggingPresenter.sendWriteCmd(Utilities.createCheckSumForMoods("420102"), plateDetail.getMacId().toString());
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                remoteDebuggingPresenter.sendWriteCmd(Utilities.createCheckSumForMoods("420103"), plateDetail.getMacId().toString());
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        remoteDebuggingPresenter.sendWriteCmd(Utilities.createCheckSumForMoods("420104"), plateDetail.getMacId().toString());
                                                                        new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                remoteDebuggingPresenter.sendWriteCmd("62006203", plateDetail.getMacId().toString());
                                                                                new Handler().postDelayed(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        remoteDebuggingPresenter.sendWriteCmd("b200b203", plateDetail.getMacId().toString());
                                                                                        new Handler().postDelayed(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                remoteDebuggingPresenter.sendWriteCmd("a200a203", plateDetail.getMacId().toString());
                                                                                                // The overlay is hidden only after the final send,
                                                                                                // on the same holder captured at click time.
                                                                                                remoteDebuggingViewHolder.frameProgress.setVisibility(View.INVISIBLE);
                                                                                            }
                                                                                        }, 1000);
                                                                                    }
                                                                                }, 1000);
                                                                            }
                                                                        }, 1000);
                                                                    }
                                                                }, 1000);
                                                            }
                                                        }, 1000);
                                                    }
                                                }, 1000);
                                            }
                                        }, 1000);
                                    }
                                }, 1000);
                            }
                        }, 1000);
                    }
                }, 1000);
            }
        }, 1000);
    }

    @Override
    public void receiveCommandSuccesfully(final ArrayList<String> receiveCommandList) {
        if (activity != null)
            readServerDialog.show();
        readServerCommandDialogBuilder.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.txtViewApply:
                        long timing = 0;
                        // The sort is lexicographic on the whole string, so the text before the
                        // first hyphen sets the send order: "2-aa", "1-bb" becomes "1-bb", "2-aa",
                        // and "10-x" comes before "2-x".
                        Collections.sort(receiveCommandList);
                        for (String cmdReads : receiveCommandList) {
                            // Only the part after the first hyphen is sent; an entry without a
                            // hyphen makes cmdAry[1] throw ArrayIndexOutOfBoundsException.
                            final String[] cmdAry = cmdReads.split("-");
                            Log.d("cmdAry[1]", cmdAry[1]);
                            // Sends are scheduled at 0, 1000, 2000 ms and so on from the Apply
                            // click. timing is passed as an argument, so each Runnable keeps its
                            // own delay, and the dialog is dismissed before any send runs.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    remoteDebuggingPresenter.sendWriteCmd(cmdAry[1], plateDetail.getMacId().toString());
                                }
                            }, timing);
                            timing += 1000;
                        }
                        readServerDialog.dismiss();
                        break;
                    case R.id.textViewCancel:
                        readServerDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void sendSwitchDetailsSuccessfully() {
        // Posts the show onto the UI thread through the activity, because Dialog.show must run
        // there whichever thread the presenter calls from.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (activity != null)
                    dialogSendSwitchDetails.show();
            }
        });
    }

    @Override
    public void receiveCommandFailed() {

    }

    @Override
    public int getItemCount() {
        // The list always has exactly three rows, matching the three click branches in
        // onBindViewHolder.
        return 3;
    }

    /**
     * Caches each row's views once per holder; frameProgress is the overlay that sendCommands
     * shows while its write chain runs.
     */
    public class RemoteDebuggingViewHolder extends RecyclerView.ViewHolder {
        private TextView txtViewTitle, txtViewInfo, textStepNumber;
        private Button buttonRemote;
        private FrameLayout frameProgress;

        public RemoteDebuggingViewHolder(View itemView) {
            super(itemView);
            txtViewTitle = itemView.findViewById(R.id.txtViewTitle);
            txtViewInfo = itemView.findViewById(R.id.txtViewInfo);
            buttonRemote = itemView.findViewById(R.id.buttonRemote);
            textStepNumber = itemView.findViewById(R.id.textStepNumber);
            frameProgress = itemView.findViewById(R.id.frameProgress);
        }
    }

}
