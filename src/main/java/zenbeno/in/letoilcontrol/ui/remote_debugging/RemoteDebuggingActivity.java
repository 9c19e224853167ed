/*
 * Shows a remote-debugging screen for one plate as three rows. Each row has a title, a description
 * and a button label, taken from string resources into three index-aligned lists and handed to
 * RemoteDebuggingAdapter. onCreate reads the plate from the launching intent first, because the
 * first title includes its plate ID. It then builds the lists and the adapter, and last sets up
 * the toolbar with an Up button that acts as Back.
 */
package zenbeno.in.letoilcontrol.ui.remote_debugging;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import zenbeno.in.letoilcontrol.BaseActivity;
import zenbeno.in.letoilcontrol.common.utils.dialogue.RemoteDebuggingAdapter;
import zenbeno.in.letoilcontrol.model.PlateDetail;

import in.letoile.myletoile.R;

import java.util.ArrayList;

public class RemoteDebuggingActivity extends BaseActivity {

    /**
     * variables declaration
     */
    private Toolbar toolbar;
    private RecyclerView recyclerViewRemote;
    private PlateDetail plateDetail;
    private ArrayList<String> infoList;
    private ArrayList<String> titleList;
    private ArrayList<String> buttonList;
    private RemoteDebuggingAdapter remoteDebuggingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_debugging);
        // Must run before init, since setTitleList reads plateDetail.getPlateId(); if the intent
        // lacks the plate key, plateDetail stays null.
        bundleData();
        init();
        toolbarSetUp();
    }

    /**
     * set up toolbar and its title
     */
    private void toolbarSetUp() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // getSupportActionBar is available here only because setSupportActionBar was called just
        // above.
        getSupportActionBar().setTitle(getResources().getString(R.string.remote_debugging));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * recycler view intialization and attach it to its adapter
     */
    private void init() {
        recyclerViewRemote = findViewById(R.id.recyclerViewRemote);
        setInfoList();
        setTitleList();
        buttonList();
        // The three lists line up by position: 0 is the plate ID row with its call-customer text
        // and button, 1 is send-switch and 2 is receive-switch. The adapter also gets the activity
        // and the plate.
        remoteDebuggingAdapter = new RemoteDebuggingAdapter(RemoteDebuggingActivity.this, titleList, infoList, buttonList, this, plateDetail);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewRemote.setLayoutManager(layoutManager);
        recyclerViewRemote.setItemAnimator(new DefaultItemAnimator());
        recyclerViewRemote.setAdapter(remoteDebuggingAdapter);

    }

    /**
     * preparing first list
     */
    private void setTitleList() {
        titleList = new ArrayList<String>();
        titleList.add(getResources().getString(R.string.plateId) + " - " + plateDetail.getPlateId());
        titleList.add(getResources().getString(R.string.send_switch));
        titleList.add(getResources().getString(R.string.receive_switch));
    }

    /**
     * preparing second list means further desc
     */
    private void setInfoList() {
        infoList = new ArrayList<String>();
        infoList.add(getResources().getString(R.string.call_customer_remote));
        infoList.add(getResources().getString(R.string.send_switch_remote));
        infoList.add(getResources().getString(R.string.receive_switch_remote));
    }

    /**
     * button will be displayed in this list
     */
    private void buttonList() {
        buttonList = new ArrayList<String>();
        buttonList.add(getResources().getString(R.string.call_customer_btn));
        buttonList.add(getResources().getString(R.string.call_send_btn));
        buttonList.add(getResources().getString(R.string.call_receive_btn));
    }

    /**
     * bundle data containing plate data
     */
    private void bundleData() {
        Bundle extras = getIntent().getExtras();
        // The plate is read only when the key exists, as a Serializable PlateDetail.
        if (extras.containsKey("BundlePlateDetailObj")) {
            plateDetail = (PlateDetail) extras.getSerializable("BundlePlateDetailObj");
        }
    }

    /**
     * on back pressed method of toolbar
     */
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's Up arrow does the same as the system back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
