package zenbeno.in.letoilcontrol.ui.settings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import zenbeno.in.letoilcontrol.BaseActivity;
import zenbeno.in.letoilcontrol.adapters.DataInterface;
import zenbeno.in.letoilcontrol.adapters.ExpandableOtherSettingsListAdapter;
import zenbeno.in.letoilcontrol.adapters.FirmwareVersionAdapter;
import zenbeno.in.letoilcontrol.adapters.ShareAceessAdapter;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.MoodsPlates;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.model.User;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import in.letoile.myletoile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Settings of one plate: night help, child lock, master, sleep and restore (rows 1-5), share
 * access (row 6) and the firmware version. The progress bar stays until the plate first replies.
 */
public class SettingsActivity extends BaseActivity implements DataInterface {

    private Toolbar toolbar;
    private ProgressBar progressBarSettings;
    private ExpandableListView expandableListViewSettings;
    private RecyclerView recyclerViewShareAccess;
    private RecyclerView recyclerViewFirmwareVersion;
    private ExpandableOtherSettingsListAdapter expandableOtherSettingsListAdapter;
    private ShareAceessAdapter shareAceessAdapter;
    private FirmwareVersionAdapter firmwareVersionAdapter;
    private PlateDetail plateDetail;
    private ArrayList<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;
    /**
     * Users who have access to this plate and their numbers, in the same order.
     */
    private ArrayList<User> addUsersDataList = new ArrayList<>();
    private ArrayList<String> addUserList = new ArrayList<>();
    private SharedPreferencesManager sharM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        sharM = SharedPreferencesManager.getInstance(this);
        // bundleData must run before init, because the adapters need plateDetail.
        bundleData();
        toolbarSetUp();
        init();
        fetchShareAccessUsers();
    }

    /**
     * set up toolbar and its title
     */
    private void toolbarSetUp() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle(getResources().getString(R.string.plate_settings_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init() {
        progressBarSettings = findViewById(R.id.progressBarSettings);

        expandableListViewSettings = findViewById(R.id.expandableListViewSettings);
        prepareListData();
        // This activity is both the adapter's context and its DataInterface.
        expandableOtherSettingsListAdapter = new ExpandableOtherSettingsListAdapter(plateDetail, this, this, listDataHeader, listDataChild);
        expandableListViewSettings.setAdapter(expandableOtherSettingsListAdapter);

        recyclerViewShareAccess = findViewById(R.id.recyclerViewShareAccess);
        recyclerViewShareAccess.setLayoutManager(new LinearLayoutManager(this));

        recyclerViewFirmwareVersion = findViewById(R.id.recyclerViewFirmwareVersion);
        recyclerViewFirmwareVersion.setLayoutManager(new LinearLayoutManager(this));
        firmwareVersionAdapter = new FirmwareVersionAdapter(this, plateDetail);
        recyclerViewFirmwareVersion.setAdapter(firmwareVersionAdapter);
    }

    /**
     * The adapter titles the rows by position. Only night help opens a plate, so it alone has a
     * child; the switch rows have none.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataHeader.add("Night Help");
        listDataHeader.add("Child Lock");
        listDataHeader.add("Master");
        listDataHeader.add("Sleep");
        listDataHeader.add("Restore");

        listDataChild = new HashMap<String, List<String>>();
        for (String header : listDataHeader) {
            listDataChild.put(header, new ArrayList<String>());
        }
        listDataChild.get("Night Help").add("Night Help");
    }

    /**
     * Reads every user once and keeps those, other than this phone's number, whose plates include
     * this plate. The share access row is shown once the read is over.
     */
    private void fetchShareAccessUsers() {
        final String mobileNo = sharM.getPreferenceValueString("mobileNo").substring(3);
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("users");
        mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                    if (!userSnapshot.getKey().equals(mobileNo)
                            && userSnapshot.child("plates").hasChild(plateDetail.getPlateId())) {
                        addUsersDataList.add(userSnapshot.getValue(User.class));
                        addUserList.add(userSnapshot.getKey());
                    }
                }
                setShareAccessAdapter();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("SettingsActivity", "fetchShareAccessUsers: " + databaseError.getMessage());
                // Users can still be added with an empty list.
                setShareAccessAdapter();
            }
        });
    }

    /**
     * One group, "Share Access", whose single child holds the add-user form and the user list.
     */
    private void setShareAccessAdapter() {
        List<MoodsPlates> shareAccessChild = new ArrayList<>();
        shareAccessChild.add(new MoodsPlates("1"));
        List<ExpandableGroup> shareAccessGroups = new ArrayList<>();
        shareAccessGroups.add(new ExpandableGroup<MoodsPlates>("Share Access", shareAccessChild));
        shareAceessAdapter = new ShareAceessAdapter(shareAccessGroups, plateDetail, this, addUsersDataList, addUserList);
        recyclerViewShareAccess.setAdapter(shareAceessAdapter);
    }

    /**
     * bundle data containing plate data
     */
    private void bundleData() {
        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("BundlePlateDetailObj")) {
            plateDetail = (PlateDetail) extras.getSerializable("BundlePlateDetailObj");
        }
    }

    /**
     * Called after each plate reply, possibly off the UI thread.
     */
    @Override
    public void dataLoadedSuccesfully() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBarSettings.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
