/*
 * Home screen that shows a video card list to every user and, once logged in, a grid of the user's
 * plates. Data comes from DemoHomePresenter, which reports back through the DemoHomeView callbacks
 * below. The "loginStatus" shared-preference flag decides which views and menu items show and how
 * the collapsing toolbar behaves. Broadcast receivers are registered in onResume and unregistered
 * in onPause, except while the Bluetooth enable prompt is up. The shouldStopReciever flag controls
 * that: enableBle clears it and onActivityResult sets it again. Menu items and buttons start other
 * screens with FLAG_ACTIVITY_CLEAR_TOP and an EXIT extra set to true.
 */
package zenbeno.in.letoilcontrol.ui.demohome;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import zenbeno.in.letoilcontrol.BaseActivity;
import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.adapters.PlatesAdapter;
import zenbeno.in.letoilcontrol.adapters.RecyclerViewCardAdapter;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.common.utils.dialogue.AppCloseDialogBuilder;
import zenbeno.in.letoilcontrol.common.utils.dialogue.CallConfirmationDialogBuilder;
import zenbeno.in.letoilcontrol.model.Media;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.ui.activity.AppVersionActivity;
import zenbeno.in.letoilcontrol.ui.activity.ExperienceActivity;
import zenbeno.in.letoilcontrol.ui.customer_profile.disply_profile.CustomerProfileActivity;
import zenbeno.in.letoilcontrol.ui.faq.FAQActivity;
import zenbeno.in.letoilcontrol.ui.login.LoginActivity;
import zenbeno.in.letoilcontrol.ui.qr_code_scanner.QrScanActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.letoile.myletoile.R;

import java.util.ArrayList;

public class DemoHomeActivity extends BaseActivity implements DemoHomeView {
    /**
     * Assigned in init(), so nothing may read it before init() runs.
     */
    private SharedPreferencesManager sharM;
    private Toolbar toolbar;
    private RecyclerView recyclerViewCard;
    private Dialog dialogCall;
    private RelativeLayout relativeExperience;
    private Button btnRequestDemo, btnLogin;
    ArrayList<Media> cardList = new ArrayList<>();
    private RecyclerView recyclerViewPlates;
    private RecyclerViewCardAdapter recyclerViewCardAdapter;
    private ImageView imageViewBg, imgViewEye, imgViewWithoutInternet;
    LinearLayoutManager HorizontalLayout;
    private FrameLayout frameExperience, frame_progress;
    private FirebaseAnalytics mFirebaseAnalytics;
    private CallConfirmationDialogBuilder callConfirmationDialogBuilder;
    private Dialog appCloseDialog;
    private AppCloseDialogBuilder appCloseDialogBuilder;
    private DemoHomePresenter demoHomePresenter;
    /**
     * True only when the launching intent carried "fromQr" as true. It is passed to the presenter
     * at construction.
     */
    private boolean fromQr;
    private Bundle bundle;

    private PlatesAdapter platesAdapter;
    /**
     * While false, onPause leaves the presenter's broadcast receivers registered.
     */
    private boolean shouldStopReciever = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_home);
        fromQr = false;
        bundle = getIntent().getExtras();
        if (bundle != null) {
            // getBoolean returns false when the key is absent.
            fromQr = bundle.getBoolean("fromQr");
        }
        // The activity serves as both the context and the DemoHomeView callback target.
        demoHomePresenter = new DemoHomePresenter(this, this, fromQr);
        // init() must come before initCollapsingToolbar and the login check below, because both
        // read sharM, which init() sets.
        init();

        initCollapsingToolbar();

        // Request the permissions the app needs
        String[] PERMISSIONS = {
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.CAMERA,
        };


        // All missing permissions are asked for in one system dialog with request code 1. The
        // answer is not handled here.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }

        // Fetching Video URLs
        if (Utilities.isNetworkAvailable(this)) {
            // The no-internet image is hidden only when a network is available. Otherwise it keeps
            // its layout visibility.
            imgViewWithoutInternet.setVisibility(View.INVISIBLE);
            // Results arrive in fetchVideoDataSuccesfully or fetchVideoDataFailed.
            demoHomePresenter.fetchVideoData();
        }
        demoHomePresenter.fetchVideoData();

        // Plates are loaded only for logged-in users. Logged-out users see just the videos and the
        // experience banners.
        if (sharM.getLoginStatus("loginStatus")) {
            loadData();
        }

        // Runs last because the listeners attach to views found in init().
        setListener();
    }

    /**
     * Called when the presenter reports Bluetooth off after the plates are shown. The system
     * prompt opens as a separate activity, which pauses this one. Its result returns to
     * onActivityResult with request code 1.
     */
    private void enableBle() {
        Log.d("DemoHomeState", "shouldStopReciever false");
        shouldStopReciever = false;   // Keeps the broadcast receivers registered while the enable prompt is shown
        Intent enableBt = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBt, 1);
    }

    /**
     * Shows the progress overlay, clears the stored in-range statuses, then asks for the user's
     * plates. The overlay is hidden again by allPlatesDataDownloadCompleted or
     * stopScanningProgress(0). Runs from onCreate and again after a QR deletion completes.
     */
    private void loadData() {
        BleApp.mFirebaseAnalytics.logEvent("page_load_home", null);
        frame_progress.setVisibility(View.VISIBLE);
        demoHomePresenter.removeInRangeStatusDB();
        demoHomePresenter.getMyPlate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Set back for every result, whatever the request or result code, so the next pause
        // unregisters the receivers again.
        shouldStopReciever = true;
        Log.d("DemoHomeState", "shouldStopReciever true");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("DemoHomeState", "DemoHomeResume");

        if (demoHomePresenter != null) {
            Log.d("DemoHomeResume", "demoHomePresenter is not null");
            // Registered on each resume, which pairs with the unregister in onPause.
            demoHomePresenter.registerBroadcastReceivers(getApplication());
        } else {
            Log.d("DemoHomeResume", "demoHomePresenter is null");
        }

        // platesAdapter stays null until the first plate list arrives, so a stored disconnection
        // before then waits for a later resume.
        if (platesAdapter != null) {
            String disconnectedPlate = sharM.getPreferenceValueString("disconnectedPlateId");
            // An empty value means no disconnection is pending. The value is reset before
            // handling, so each disconnection is handled once.
            if (!disconnectedPlate.equals("")) {
                // Reset the stored disconnected plate id
                sharM.setPrefernceValueString("disconnectedPlateId", "");
                // A value containing a colon, such as a MAC address written in colon form, is
                // matched by MAC. Any other value is matched as a plate id.
                if (disconnectedPlate.contains(":")) {
                    platesAdapter.handlePlateDisconnection(disconnectedPlate, "macid");
                } else {
                    platesAdapter.handlePlateDisconnection(disconnectedPlate, "plateid");
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("DemoHomeState", "DemoHomePause");
        Log.d("DemoHomeState", "shouldStopReciever " + shouldStopReciever);
        // Skipped while the Bluetooth enable prompt is showing, so broadcasts still reach the
        // presenter during it.
        if (demoHomePresenter != null && shouldStopReciever) {
            demoHomePresenter.unregisterBroadcastReceivers(getApplication());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        demoHomePresenter.removeVideoListener();
    }

    public void init() {
        // Both dialogs are built once here and reused. Their click listeners are attached each
        // time they are shown.
        callConfirmationDialogBuilder = new CallConfirmationDialogBuilder(this);
        dialogCall = callConfirmationDialogBuilder.createDialog();
        appCloseDialogBuilder = new AppCloseDialogBuilder(this);
        appCloseDialog = appCloseDialogBuilder.createDialog();
        sharM = SharedPreferencesManager.getInstance(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null only after the setSupportActionBar call above.
        getSupportActionBar().setTitle(getResources().
                getString(R.string.home_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        if (!sharM.getLoginStatus("loginStatus")) {
            // Logged-out users get a toolbar that does not collapse, matching the snap-only app
            // bar set in initCollapsingToolbar.
            toolbar.setCollapsible(false);
        }
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(getResources().getString(R.string.home_title));

        recyclerViewCard = findViewById(R.id.recyclerViewCard);
        // A vertical placeholder that fetchVideoDataSuccesfully replaces with a horizontal
        // manager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewCard.setLayoutManager(layoutManager);

        frameExperience = findViewById(R.id.frameExperience);
        recyclerViewPlates = findViewById(R.id.recyclerViewPlates);
        btnLogin = findViewById(R.id.buttonLogin);
        btnRequestDemo = findViewById(R.id.btnExperience);
        frame_progress = findViewById(R.id.frameProgress);
        imageViewBg = findViewById(R.id.imageViewBg);
        relativeExperience = findViewById(R.id.relativeExperience);
        imgViewEye = findViewById(R.id.imgViewEye);
        imgViewWithoutInternet = findViewById(R.id.imgViewWithoutInternet);

        // Logged out: shows the login and demo buttons and the experience banners. Logged in: the
        // buttons become INVISIBLE, so they keep their layout space. The banners then show only if
        // stopScanningProgress(0) arrives.
        if (!sharM.getLoginStatus("loginStatus")) {
            btnLogin.setVisibility(View.VISIBLE);
            btnRequestDemo.setVisibility(View.VISIBLE);
            imageViewBg.setVisibility(View.VISIBLE);
            relativeExperience.setVisibility(View.VISIBLE);
            frameExperience.setVisibility(View.VISIBLE);
        } else {
            btnLogin.setVisibility(View.INVISIBLE);
            btnRequestDemo.setVisibility(View.INVISIBLE);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // The profile entry appears only for logged-in users.
        if (sharM.getLoginStatus("loginStatus")) {
            menu.findItem(R.id.profile).setVisible(true);
        } else {
            menu.findItem(R.id.profile).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.appInfo: {
                Intent intent = new Intent(DemoHomeActivity.this, AppVersionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);
            }
            break;
            case R.id.experience: {
                Intent intent = new Intent(DemoHomeActivity.this, ExperienceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);
            }
            break;
            case R.id.faq: {
                Intent FAQsIntent = new Intent(DemoHomeActivity.this, FAQActivity.class);
                FAQsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                FAQsIntent.putExtra("EXIT", true);
                startActivity(FAQsIntent);
            }
            break;
            // The dialog is shown first, and then its Yes/No listener is set. Each selection
            // replaces the listener from the previous time.
            case R.id.phone:
                dialogCall.show();
                callConfirmationDialogBuilder.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.textViewYes:
                                BleApp.mFirebaseAnalytics.logEvent("button_call", null);
                                Utilities.makeCall(DemoHomeActivity.this);
                                if (sharM.getLoginStatus("loginStatus")) {
                                    String customersName = sharM.getPreferenceValueString("firstName") + " " + sharM.getPreferenceValueString("lastName");
                                    String customersEmail = sharM.getPreferenceValueString("email");
                                    // Drops the first three characters of the stored mobile number
                                    // before parsing. A 13-character value leaves 10 digits. A
                                    // value under 3 characters throws
                                    // StringIndexOutOfBoundsException, and leftover non-digits
                                    // throw NumberFormatException.
                                    String phone = sharM.getPreferenceValueString("mobileNo").substring(3);
                                    long longPhone = Long.parseLong(phone);
                                    demoHomePresenter.generateTicket(getResources().getString(R.string.userwithlogin), customersEmail, longPhone, customersName);
                                } else {
                                    // Logged-out users raise a ticket with an empty email, phone 0
                                    // and an empty name.
                                    demoHomePresenter.generateTicket(getResources().getString(R.string.userwithoutlogin), "", 0L, "");
                                }
                                dialogCall.dismiss();
                                break;
                            case R.id.txtViewNo:
                                dialogCall.dismiss();
                                break;
                        }
                    }
                });
                break;

            case R.id.profile: {
                Intent intent = new Intent(DemoHomeActivity.this, CustomerProfileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);
            }
            break;

            case R.id.scan:

                // Scanning needs login. Logged-out users go to LoginActivity with "from" set to
                // "fromQrScan" instead.
                if (sharM.getLoginStatus("loginStatus")) {
                    Intent intent = new Intent(DemoHomeActivity.this, QrScanActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXIT", true);
                    startActivity(intent);
                } else {
                    Intent i = new Intent(DemoHomeActivity.this, LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("EXIT", true);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "fromQrScan");
                    i.putExtras(bundle);
                    startActivity(i);
                }
                break;

            default:
                break;
        }
        return false;
    }


    /**
     * The login and demo buttons both open LoginActivity, and the "from" extra marks which one was
     * tapped. The three experience views all open ExperienceActivity, and only the eye icon logs
     * an analytics event.
     */
    private void setListener() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(DemoHomeActivity.this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("EXIT", true);
                Bundle bundle = new Bundle();
                bundle.putString("from", "fromLogin");
                i.putExtras(bundle);
                startActivity(i);
                mFirebaseAnalytics.logEvent("button_click_login", null);
            }
        });

        btnRequestDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BleApp.mFirebaseAnalytics.logEvent("button_click_request_demo", null);
                Intent i = new Intent(DemoHomeActivity.this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("EXIT", true);
                Bundle bundle = new Bundle();
                bundle.putString("from", "fromRequestDemo");
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        imgViewEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BleApp.mFirebaseAnalytics.logEvent("click_open_experience", null);
                Intent i = new Intent(DemoHomeActivity.this, ExperienceActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("EXIT", true);
                startActivity(i);
            }
        });

        frameExperience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(DemoHomeActivity.this, ExperienceActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("EXIT", true);
                startActivity(i);

            }
        });

        relativeExperience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(DemoHomeActivity.this, ExperienceActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("EXIT", true);
                startActivity(i);
            }
        });
    }

    @Override
    public void allPlatesDataDownloadCompleted(ArrayList<PlateDetail> plateDetailArrayList) {
        // The plate grid is rebuilt on every plate-list load, for example after a QR deletion: a
        // new two-column staggered layout, animator and adapter.
        frame_progress.setVisibility(View.GONE);
        recyclerViewPlates.setVisibility(View.VISIBLE);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewPlates.setLayoutManager(layoutManager);
        recyclerViewPlates.setLayoutManager(layoutManager);
        // Adds a 2dp gap between columns and between rows, with no outer edge, once.
        if (recyclerViewPlates.getItemDecorationCount() == 0) {
            recyclerViewPlates.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(2), false));
        }
        recyclerViewPlates.setItemAnimator(new DefaultItemAnimator());
        // The new adapter replaces any earlier one. The disconnection handling in onResume and
        // fetchDataSuccesfully use whichever adapter is current.
        platesAdapter = new PlatesAdapter(plateDetailArrayList, this, demoHomePresenter, getApplication());
        recyclerViewPlates.setAdapter(platesAdapter);
        platesAdapter.notifyDataSetChanged();
        // Bluetooth is requested only after the plates are displayed, and only when the presenter
        // reports it off.
        if (!demoHomePresenter.checkBluetooth()) {
            enableBle();
        }
    }

    @Override
    public void fetchDataFailed(String message) {

    }

    @Override
    public void refreshPlateList() {
        System.out.print("");
    }

    @Override
    public void stopScanningProgress(int flag) {
        // Only flag 0 acts: it hides the progress overlay and shows the experience banners. Other
        // values change nothing.
        if (flag == 0) {
            frame_progress.setVisibility(View.INVISIBLE);
            imageViewBg.setVisibility(View.VISIBLE);
            relativeExperience.setVisibility(View.VISIBLE);
            frameExperience.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void mediaDownloadedStatus(Media media) {
    }

    @Override
    public void mediaDownloadFail() {

    }

    @Override
    public void deleteMediaSuccesfully(Media media) {

    }

    @Override
    public void fetchVideoDataSuccesfully(ArrayList<Media> cardDetailsArrayList) {

        recyclerViewCardAdapter = new RecyclerViewCardAdapter(cardDetailsArrayList, this);
        // Switches the card list to a horizontal row with a fresh adapter on each successful
        // fetch.
        HorizontalLayout = new LinearLayoutManager(DemoHomeActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewCard.setLayoutManager(HorizontalLayout);
        recyclerViewCard.setAdapter(recyclerViewCardAdapter);
    }

    @Override
    public void fetchVideoDataFailed(String txt) {

    }

    @Override
    public void fetchDataSuccesfully(String plateId, StoreServerSataObj storeServerSataObj) {
        // Requires a loaded plate list. If this arrives while platesAdapter is still null, it
        // throws NullPointerException.
        platesAdapter.getServerData(plateId, storeServerSataObj);
    }

    /**
     * Sets each grid item's margins from its column, so the columns share the gaps evenly.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column comes from the adapter position, taken modulo the span count.
            int column = position % spanCount;
            if (includeEdge) {
                // With edges, spanCount 2 and spacing 4px: column 0 gets left 4 and right 2, and
                // column 1 gets left 2 and right 4. So every edge and gap is 4px. The first row
                // also gets a top margin.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges, spanCount 2 and spacing 4px: column 0 gets left 0 and right 4 -
                // 1*4/2 = 2, and column 1 gets left 1*4/2 = 2 and right 4 - 2*4/2 = 0. The columns
                // are thus 4px apart with no outer margin. Only positions 2 and above get a top
                // gap, which spaces the rows.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    @Override
    public void qrScanningDeletedCompleted() {
        // Reloads the plate list once the QR-scanned entry is removed.
        loadData();
    }

    @Override
    public void qrScanningDeletedFailed() {
    }

    /**
     * Initialising Collapsing Toolbar
     */
    private void initCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        // A single space gives a blank collapsing title.
        collapsingToolbar.setTitle(" ");
        AppBarLayout appBarLayout = findViewById(R.id.appbarLayout);
        if (sharM.getLoginStatus("loginStatus")) {
            appBarLayout.setExpanded(true);
        } else {
            // Logged out: the bar starts collapsed and its scroll flags are replaced by snap only,
            // which drops any flags set in the layout.
            appBarLayout.setExpanded(false);

            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            collapsingToolbar.setLayoutParams(params);
        }

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The range is read on the first callback, when the bar has been laid out, and
                // then cached.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Fully collapsed when the offset equals minus the range. For example, with a
                // range of 300, an offset of -300 sets isShow. A later offset of -250 gives 50, so
                // the title is reset to a space and isShow is cleared.
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }

    private int dpToPx(int dp) {
        Resources r = getResources();
        // Converts with the display density and rounds. For example, 2dp is 4px at density 2.0 and
        // 3px at density 1.5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    static public boolean hasPermissions(Context context, String... permissions) {
        // Below Android 6.0 (API 23), or with a null context or array, this returns true because
        // nothing is checked. Otherwise it returns false at the first permission that is not
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it shows a confirmation dialog, and a new
        // listener is set each time.
        appCloseDialog.show();
        appCloseDialogBuilder.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.textViewYes:
                        // finishAffinity closes this activity and those below it in the task that
                        // share its affinity.
                        finishAffinity();
                        appCloseDialog.dismiss();
                        break;
                    case R.id.txtViewNo:
                        appCloseDialog.dismiss();
                        break;
                }
            }
        });
    }
}
