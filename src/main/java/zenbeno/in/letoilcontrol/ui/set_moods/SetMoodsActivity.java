package zenbeno.in.letoilcontrol.ui.set_moods;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ExpandableListView;

import zenbeno.in.letoilcontrol.BaseActivity;
import zenbeno.in.letoilcontrol.adapters.ExpandableListAdapter;
import zenbeno.in.letoilcontrol.model.PlateDetail;

import in.letoile.myletoile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the four moods of one plate. Each mood expands into the plate, where its strips are set
 * and stored as that mood.
 */
public class SetMoodsActivity extends BaseActivity {

    private Toolbar toolbar;
    private ExpandableListView expandableListViewMoods;
    private ExpandableListAdapter expandableListAdapter;
    private PlateDetail plateDetail;
    private List<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_moods);
        // bundleData must run before init, because the adapter needs plateDetail.
        bundleData();
        toolbarSetUp();
        init();
    }

    /**
     * set up toolbar and its title
     */
    private void toolbarSetUp() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle(getResources().getString(R.string.set_moods_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init() {
        expandableListViewMoods = findViewById(R.id.expandableListViewMoods);
        prepareListData();
        expandableListAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild, plateDetail, this, false);
        expandableListViewMoods.setAdapter(expandableListAdapter);

        // The adapter's Save and Reset act on the mood whose plate was drawn last, so only one
        // mood is kept open at a time.
        expandableListViewMoods.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
                    if (i != groupPosition) {
                        expandableListViewMoods.collapseGroup(i);
                    }
                }
            }
        });
    }

    /**
     * Four moods in the adapter's order, each with one child for its plate.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataHeader.add(getResources().getString(R.string.celebration));
        listDataHeader.add(getResources().getString(R.string.reading));
        listDataHeader.add(getResources().getString(R.string.sleeping));
        listDataHeader.add(getResources().getString(R.string.every_day));

        listDataChild = new HashMap<String, List<String>>();
        for (String header : listDataHeader) {
            List<String> plate = new ArrayList<String>();
            plate.add(header);
            listDataChild.put(header, plate);
        }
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

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
