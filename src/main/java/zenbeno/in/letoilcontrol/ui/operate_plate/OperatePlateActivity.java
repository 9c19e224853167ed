/*
 * Shows one plate's 18 button positions over a colored and optionally blurred background, turns
 * taps on them into commands, and shows device status pushed back from the presenter. onCreate
 * reads the PlateDetail extra, builds OperatePlatePresenter, finds the views, draws the plate,
 * sets up the toolbar and binds one click listener per position. onResume asks the presenter to
 * read status when the plate has a MAC id. Each tap re-reads getMode(): in "Server" mode it writes
 * directly over the MAC id, and it also takes the client path for a client-role plate; in any
 * other mode it takes only the client path. Either way it logs an analytics event. The
 * OperatePlateView overrides update highlights, badges, counters and user lists, and a static
 * field exposes the latest instance through getInstance().
 */
package zenbeno.in.letoilcontrol.ui.operate_plate;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zenbeno.in.letoilcontrol.BaseActivity;
import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.adapters.AddUserNameAdapter;
import zenbeno.in.letoilcontrol.adapters.OnlineClientsAdapter;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.common.utils.dialogue.CallConfirmationDialogBuilder;
import zenbeno.in.letoilcontrol.common.utils.dialogue.OnlineClientsDialogBuilder;
import zenbeno.in.letoilcontrol.model.PlateButton;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.model.User;
import zenbeno.in.letoilcontrol.ui.remote_debugging.RemoteDebuggingActivity;
import zenbeno.in.letoilcontrol.ui.set_moods.SetMoodsActivity;
import zenbeno.in.letoilcontrol.ui.settings.SettingsActivity;

import com.squareup.picasso.Picasso;

import in.letoile.myletoile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * Implements OperatePlateView so the presenter built in onCreate can push device state back into
 * this screen; all plate data comes from the single PlateDetail carried in the launching intent.
 */
public class OperatePlateActivity extends BaseActivity implements OperatePlateView {

    /**
     * One image view per plate position, bound to imgPosition1..imgPosition18 in init();
     * setButtonPosition draws icons into them, actions() makes them tappable and glowPlateButtons
     * swaps their backgrounds.
     */
    private ImageView buttonPos1, buttonPos2, buttonPos3, buttonPos4, buttonPos5, buttonPos6, buttonPos7, buttonPos8, buttonPos9, buttonPos10,
            buttonPos11, buttonPos12, buttonPos13, buttonPos14, buttonPos15, buttonPos16, buttonPos17, buttonPos18;

    /**
     * Parsed from the plate's icon-position string in preparePlate(); glowPlateButtons reads entry
     * pos - 1 for position pos, so it relies on this list holding the positions in order from 1
     * with no gaps.
     */
    private ArrayList<PlateButton> plateButtons;
    /**
     * Plate being operated, deserialized from the BundlePlateDetailObj extra; it is handed
     * unchanged to the presenter and to the remote, settings and moods screens.
     */
    private PlateDetail plateDetail;
    /**
     * Created in onCreate before any view code runs; onResume and onPause toggle its isInFront
     * flag.
     */
    private OperatePlatePresenter platePresenter;
    private Toolbar toolbar;
    /**
     * Assigned in onCreate after actions() has bound the listeners; the listeners read mobileNo
     * through it only when tapped, and by then it is set.
     */
    private SharedPreferencesManager sharM;
    /**
     * cartBadgeN and textViewPositionN belong to position N. glowPlateButtons drives the badges.
     * showCount drives the position texts and the NH, PF, CM, Touch, Remote and BLE counters.
     * setOnlineClientsData drives txtViewOnlineClients.
     */
    private TextView cartBadge1, cartBadge2, cartBadge3, cartBadge4, cartBadge5, cartBadge6, cartBadge7, cartBadge8, cartBadge9, cartBadge10, cartBadge11, cartBadge12,
            cartBadge13, cartBadge14, cartBadge15, cartBadge16, cartBadge17, cartBadge18,
            textViewPosition1, textViewPosition2, textViewPosition3, textViewPosition4, textViewPosition5, textViewPosition6, textViewPosition7, textViewPosition8,
            textViewPosition9, textViewPosition10, textViewPosition11, textViewPosition12, textViewPosition13, textViewPosition14, textViewPosition15, textViewPosition16, textViewPosition17, textViewPosition18, textViewNightHelp, textViewPowerFail, textViewCleanMode,
            txtViewOnlineClients,txtViewRemote, txtViewTouch, txtViewBle;
    /**
     * Lists the names collected by getFullName; it gets a fresh layout manager and adapter on
     * every call.
     */
    private RecyclerView recyclerViewAddUserName;
    /**
     * Last value returned by getMode(), which writes this field itself; each tap and menu action
     * refreshes it first rather than trusting an earlier value.
     */
    private String mode;
    /**
     * Names shown in recyclerViewAddUserName, newest first and without duplicates, as maintained
     * by getFullName; created empty in init().
     */
    private ArrayList<String> arrayListUserName;
    private RelativeLayout rootRelativeLayout, relativePlateBg;
    private ImageView imgViewBg, imgViewPlate;
    /**
     * Static handle to the most recently created instance, set in onCreate and returned by
     * getInstance().
     */
    static OperatePlateActivity operatePlateActivity;
    /**
     * Builds the online-clients dialog once in onCreate; its recyclerViewOnlineClients field is
     * filled each time the online count is tapped.
     */
    private OnlineClientsDialogBuilder onlineClientsDialogBuilder;
    /**
     * Builds the call-confirmation dialog in init(); onOptionsItemSelected attaches the Yes/No
     * listener to it.
     */
    private CallConfirmationDialogBuilder callConfirmationDialogBuilder;
    /**
     * Both dialogs are created once and only shown or dismissed afterwards, so showing them again
     * does not rebuild their layouts.
     */
    private Dialog dialogCall, dialogOnlineClient;
    /**
     * Overwritten on every getMode() call with BleApp.newInstance().
     */
    private BleApp bleApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras, because getExtras() returns null when there are
        // none and the containsKey call would then fail.
        Bundle bundle = getIntent().getExtras();

        // When the key is absent plateDetail stays null, yet preparePlate, setUpToolbar's caller
        // chain, onResume and every listener dereference it, so callers must always send this
        // extra.
        if (bundle.containsKey("BundlePlateDetailObj")) {
            plateDetail = (PlateDetail) bundle.getSerializable("BundlePlateDetailObj");
        }
        // The layout has to be inflated before init() looks views up by id.
        setContentView(R.layout.activity_operate_plate);
        // The presenter receives the plate before any view is touched, so it can already answer
        // readStatus in onResume.
        platePresenter = new OperatePlatePresenter(this, plateDetail);
        // Runs before preparePlate because preparePlate draws into imgViewPlate, imgViewBg and the
        // position views that init() finds.
        init();
        // Draws the background and every button icon; it needs plateDetail and the views from
        // init().
        preparePlate();
        // Must follow setContentView because it looks up R.id.toolbar from the inflated layout.
        setUpToolbar();
        // Binds the 18 listeners. They use sharM, which is assigned two lines below, but only when
        // tapped, after onCreate has returned.
        actions();

        sharM = SharedPreferencesManager.getInstance(this);
        // From here on getInstance() returns this activity.
        operatePlateActivity = this;
        onlineClientsDialogBuilder = new OnlineClientsDialogBuilder(this);
        // Creates the dialog now; setOnlineClientsData fills its list and shows it later.
        dialogOnlineClient = onlineClientsDialogBuilder.createDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("onResumeeeee", "onResume");
        // Skips the status read when the MAC id is the empty string; because this runs on every
        // resume, coming back from the remote, settings or moods screens triggers a fresh read.
        if (!plateDetail.getMacId().equals("")) {
            platePresenter.readStatus(plateDetail.getMacId());
        }
        // isInFront is true only between onResume and onPause.
        if (platePresenter != null)
            platePresenter.isInFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("onPauseeee", "onPause");
        // Cleared as soon as the screen leaves the foreground, before onStop or onDestroy.
        if (platePresenter != null)
            platePresenter.isInFront = false;
    }

    /**
     * Must run after setContentView; installs the toolbar as the action bar, titles it with the
     * plate name when a plate was passed, and enables the up arrow that leads to
     * onSupportNavigateUp.
     */
    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // Without a plate the title stays at whatever the action bar shows by default.
        if (plateDetail != null)
            getSupportActionBar().setTitle(plateDetail.getPlateName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.operate_plate_menu, menu); //Menu Resource, Menu
        // Returning true makes the menu with the phone, remote, settings and moods items appear.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("onDestroy", "onDestroyonDestroy");
        // Asks the presenter to remove its online-clients listener as the activity goes away;
        // platePresenter is assigned in onCreate, so it is non-null here.
        platePresenter.removeOnlineClientsListener();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the four menu items by id; unknown ids, including the up arrow, match no case.
        switch (item.getItemId()) {
            case R.id.phone:
                // dialogCall was created in init(). The listener is attached after show() and
                // replaced on every tap, so only the newest listener handles Yes and No.
                dialogCall.show();
                callConfirmationDialogBuilder.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.textViewYes:
                                // Yes starts the call through Utilities.makeCall with this
                                // activity as context, then closes the dialog.
                                Utilities.makeCall(OperatePlateActivity.this); // Dialer
                                dialogCall.dismiss();
                                break;
                            case R.id.txtViewNo:
                                // No only closes the dialog.
                                dialogCall.dismiss();
                                break;
                        }
                    }
                });
                break;
            case R.id.remote:
                // Remote debugging, settings and moods are gated the same way. The screen opens
                // only when getMode() returns exactly "Server". Any other value, including the ""
                // returned for a plate missing from BleApp's map, shows a toast instead.
                mode = getMode();
                if (mode.equals("Server")) {
                    Intent intent = new Intent(OperatePlateActivity.this, RemoteDebuggingActivity.class);
                    Bundle b = new Bundle();
                    // Same extra key that onCreate reads, so the target screen can recover the
                    // plate with getSerializable.
                    b.putSerializable("BundlePlateDetailObj", plateDetail);
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    Toast.makeText(OperatePlateActivity.this, "You are not server", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.settings:

                // Same Server gate as the remote item, re-evaluated at tap time.
                mode = getMode();
                if (mode.equals("Server")) {
                    // Passes the plate to SettingsActivity under the BundlePlateDetailObj key.
                    Intent intent = new Intent(OperatePlateActivity.this, SettingsActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("BundlePlateDetailObj", plateDetail);
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    Toast.makeText(OperatePlateActivity.this, "You are not server", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.moods:
                // Same Server gate again; moods open only for the server.
                mode = getMode();
                if (mode.equals("Server")) {
                    // Passes the plate to SetMoodsActivity under the BundlePlateDetailObj key.
                    Intent intent = new Intent(OperatePlateActivity.this, SetMoodsActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("BundlePlateDetailObj", plateDetail);
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    Toast.makeText(OperatePlateActivity.this, "You are not server", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Returning false for every item lets AppCompat continue its default handling; for the
        // home item that is how the toolbar's up arrow reaches onSupportNavigateUp.
        return false;
    }

    /**
     * Draws the plate in three steps. The background color is always applied, a blurred copy of
     * the local plate image is added when that file exists, and then each button icon from the
     * icon-position string is drawn.
     */
    private void preparePlate() {
        // getLocalImagePath() must not return null, since new File(null) throws
        // NullPointerException.
        File file = new File(plateDetail.getLocalImagePath());
        // imgViewPlate stays hidden; setBgColor still gives it the plate color as its background.
        imgViewPlate.setVisibility(View.INVISIBLE);
        if (file.exists()) {
            // The color is applied in both branches, so a missing image still leaves a colored
            // background; with an image, the blurred picture is drawn over that color.
            setBgColor();

            // Scale type is set on the view before Picasso delivers the bitmap.
            imgViewBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Picasso loads the file asynchronously, fits it inside imgViewBg and blurs it with
            // BlurTransformation; the callback only logs, so a failed load leaves just the
            // background color.
            Picasso
                    .with(getApplicationContext())
                    .load(file)
                    .fit().centerInside()
                    .transform(new BlurTransformation(getApplicationContext(), 25, 1))
                    .into(imgViewBg, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d("preparePlate", "Picasso Image Loaded");
                        }

                        @Override
                        public void onError() {
                            Log.e("preparePlate", "Picasso Image Failed");
                        }
                    });

        } else {
            setBgColor();
        }
        // seperateImages turns the stored string into PlateButton entries, kept in plateButtons
        // because glowPlateButtons looks them up later by index.
        plateButtons = Utilities.seperateImages(plateDetail.getIconPositionString());

        // Each entry draws into the view for its position; entries named "Empty" or with a
        // position outside 1..18 draw nothing.
        for (PlateButton plateButton : plateButtons) {
            setButtonPosition(plateButton);
        }

    }

    /**
     * Maps an icon name to a drawable by dropping hyphens and prefixing img_, e.g. "ab-12" becomes
     * drawable/img_ab12. getIdentifier returns 0 for an unknown name, and getDrawable(0) then
     * throws Resources.NotFoundException, so every icon used on a plate needs a matching drawable.
     */
    public Drawable setImageOnPlate(String imageName) {

        String imageIdentifierName = "drawable/img_" + imageName.replace("-", "");
        int resId = getResources().getIdentifier(imageIdentifierName, null, this.getPackageName());
        return getResources().getDrawable(resId);
    }

    public void setButtonPosition(PlateButton button) {

        // Normalizes the stored name, e.g. " ab-12.png " becomes "ab-12", which setImageOnPlate
        // resolves to drawable/img_ab12.
        String imageName = button.getName().replace(".png", "").trim();

        Log.wtf("btnImageName", imageName);
        // A name of "Empty" draws nothing, leaving that view as the layout defines it.
        if (imageName.equals("Empty")) {
            return;
        }

        // Positions outside 1..18 match no case and are ignored; two entries with the same
        // position both draw, and the later one wins.
        switch (button.getPosition()) {

            case 1:
                // Position 1 draws into buttonPos1; each case below follows the same pattern with
                // its own view.
                buttonPos1.setImageDrawable(setImageOnPlate(imageName));
                break;
            case 2:
                buttonPos2.setImageDrawable(setImageOnPlate(imageName));
                break;
            case 3:
                buttonPos3.setImageDrawable(setImageOnPlate(imageName));
                break;
            case 4:
                buttonPos4.setImageDrawable(setImageOnPlate(imageName));
                break;
            case 5:
                buttonPos5.setImageDrawable(setImageOnPlate(imageName));
                break;
            case 6:
                buttonPos6.setImageDrawable(setImageOnPlate(imageName));
                break;
            case 7:
                buttonPos7.setImageDrawable(setImageOnPlate(imageName));
                break;
            case 8:
                buttonPos8.setImageDrawable(setImageOnPlate(imageName));
                break;
            case 9:
                buttonPos9.setImageDrawable(setImageOnPlate(imageName));
                break;
            case 10:
                // Position 10 draws into buttonPos10; the switch compares the integer position,
                // not the hex command code that actions() sends.
                buttonPos10.setImageDrawable(setImageOnPlate(imageName));
                break;
            case 11:
                buttonPos11.setImageDrawable(setImageOnPlate(imageName));
                break;
            case 12:
                buttonPos12.setImageDrawable(setImageOnPlate(imageName));
                break;
            case 13:
                buttonPos13.setImageDrawable(setImageOnPlate(imageName));
                break;
            case 14:
                buttonPos14.setImageDrawable(setImageOnPlate(imageName));
                break;
            case 15:
                buttonPos15.setImageDrawable(setImageOnPlate(imageName));
                break;
            case 16:
                buttonPos16.setImageDrawable(setImageOnPlate(imageName));
                break;
            case 17:
                buttonPos17.setImageDrawable(setImageOnPlate(imageName));
                break;
            case 18:
                // Position 18 is the last slot the layout provides.
                buttonPos18.setImageDrawable(setImageOnPlate(imageName));
                break;
        }
    }

    /**
     * Binds the 18 position listeners. They differ only in the command code and the analytics key.
     * The code is the position as two lowercase hex digits (1 gives "01", 10 gives "0a", 16 gives
     * "10", 18 gives "12"), while the key stays the decimal position.
     */
    private void actions() {

        buttonPos1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode is re-read on every tap, so a change in BleApp's server map takes effect
                // without reopening the screen.
                mode = getMode();
                // One bundle per tap. In server mode with a client-role plate, both analytics
                // events below reuse it with the same three values.
                Bundle bundle = new Bundle();
                if (mode.equals("Server")) {
                    // The direct write happens only when the plate has a MAC id; sendWriteCmd gets
                    // the command built by createCheckSum and that MAC.
                    if (!plateDetail.getMacId().isEmpty()) {
                        platePresenter.sendWriteCmd(Utilities.createCheckSum("01"), plateDetail.getMacId(), "");
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        // user_id is the stored mobileNo without its first three characters;
                        // substring(3) throws StringIndexOutOfBoundsException when the stored
                        // value is shorter than three characters.
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "1");
                        // Logged as button_update_server only after a direct write was sent.
                        BleApp.mFirebaseAnalytics.logEvent("button_update_server", bundle);
                    }

                    // Checked separately from the MAC test, so a server-mode phone operating a
                    // client-role plate does both the direct write and the client send.
                    if (plateDetail.getRoll().equals("Client")) {
                        // Client path: sendClientData with the command, then
                        // setClientCommandToServer with the same command and the whole plate.
                        platePresenter.sendClientData(Utilities.createCheckSum("01"));
                        platePresenter.setClientCommandToServer(Utilities.createCheckSum("01"), plateDetail);
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "1");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                    }

                } else {
                    // When not in server mode the client path always runs, with no MAC or role
                    // check.
                    platePresenter.sendClientData(Utilities.createCheckSum("01"));
                    platePresenter.setClientCommandToServer(Utilities.createCheckSum("01"), plateDetail);
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    bundle.putString("key", "1");
                    // Logged as button_update_client whenever the client path ran.
                    BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                }

            }
        });
        // Position 2 follows the position 1 flow with command code "02" and analytics key "2".
        buttonPos2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = getMode();
                Bundle bundle = new Bundle();
                if (mode.equals("Server")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        platePresenter.sendWriteCmd(Utilities.createCheckSum("02"), plateDetail.getMacId(), "");
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "2");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_server", bundle);
                    }

                    if (plateDetail.getRoll().equals("Client")) {
                        platePresenter.sendClientData(Utilities.createCheckSum("02"));
                        platePresenter.setClientCommandToServer(Utilities.createCheckSum("02"), plateDetail);
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "2");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                    }
                } else {
                    platePresenter.sendClientData(Utilities.createCheckSum("02"));
                    platePresenter.setClientCommandToServer(Utilities.createCheckSum("02"), plateDetail);
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    bundle.putString("key", "2");
                    BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                }
            }
        });
        // Position 3 follows the same flow with command code "03" and key "3".
        buttonPos3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = getMode();
                Bundle bundle = new Bundle();
                if (mode.equals("Server")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        platePresenter.sendWriteCmd(Utilities.createCheckSum("03"), plateDetail.getMacId(), "");
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "3");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_server", bundle);
                    }

                    if (plateDetail.getRoll().equals("Client")) {
                        platePresenter.sendClientData(Utilities.createCheckSum("03"));
                        platePresenter.setClientCommandToServer(Utilities.createCheckSum("03"), plateDetail);
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "3");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                    }
                } else {
                    platePresenter.sendClientData(Utilities.createCheckSum("03"));
                    platePresenter.setClientCommandToServer(Utilities.createCheckSum("03"), plateDetail);
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    bundle.putString("key", "3");
                    BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                }
            }
        });
        // Position 4 follows the same flow with command code "04" and key "4".
        buttonPos4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = getMode();
                Bundle bundle = new Bundle();
                if (mode.equals("Server")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        platePresenter.sendWriteCmd(Utilities.createCheckSum("04"), plateDetail.getMacId(), "");
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "4");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_server", bundle);
                    }

                    if (plateDetail.getRoll().equals("Client")) {
                        platePresenter.sendClientData(Utilities.createCheckSum("04"));
                        platePresenter.setClientCommandToServer(Utilities.createCheckSum("04"), plateDetail);
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "4");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                    }
                } else {
                    platePresenter.sendClientData(Utilities.createCheckSum("04"));
                    platePresenter.setClientCommandToServer(Utilities.createCheckSum("04"), plateDetail);
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    bundle.putString("key", "4");
                    BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                }
            }
        });
        // Position 5 follows the same flow with command code "05" and key "5".
        buttonPos5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = getMode();
                Bundle bundle = new Bundle();
                if (mode.equals("Server")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        platePresenter.sendWriteCmd(Utilities.createCheckSum("05"), plateDetail.getMacId(), "");
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "5");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_server", bundle);
                    }

                    if (plateDetail.getRoll().equals("Client")) {
                        platePresenter.sendClientData(Utilities.createCheckSum("05"));
                        platePresenter.setClientCommandToServer(Utilities.createCheckSum("05"), plateDetail);
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "5");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                    }
                } else {
                    platePresenter.sendClientData(Utilities.createCheckSum("05"));
                    platePresenter.setClientCommandToServer(Utilities.createCheckSum("05"), plateDetail);
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    bundle.putString("key", "5");
                    BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                }
            }
        });
        // Position 6 follows the same flow with command code "06" and key "6".
        buttonPos6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = getMode();
                Bundle bundle = new Bundle();
                if (mode.equals("Server")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        platePresenter.sendWriteCmd(Utilities.createCheckSum("06"), plateDetail.getMacId(), "");
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "6");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_server", bundle);
                    }

                    if (plateDetail.getRoll().equals("Client")) {
                        platePresenter.sendClientData(Utilities.createCheckSum("06"));
                        platePresenter.setClientCommandToServer(Utilities.createCheckSum("06"), plateDetail);
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "6");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                    }
                } else {
                    platePresenter.sendClientData(Utilities.createCheckSum("06"));
                    platePresenter.setClientCommandToServer(Utilities.createCheckSum("06"), plateDetail);
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    bundle.putString("key", "6");
                    BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                }
            }
        });
        // Position 7 follows the same flow with command code "07" and key "7".
        buttonPos7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = getMode();
                Bundle bundle = new Bundle();
                if (mode.equals("Server")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        platePresenter.sendWriteCmd(Utilities.createCheckSum("07"), plateDetail.getMacId(), "");
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "7");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_server", bundle);
                    }

                    if (plateDetail.getRoll().equals("Client")) {
                        platePresenter.sendClientData(Utilities.createCheckSum("07"));
                        platePresenter.setClientCommandToServer(Utilities.createCheckSum("07"), plateDetail);
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "7");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                    }
                } else {
                    platePresenter.sendClientData(Utilities.createCheckSum("07"));
                    platePresenter.setClientCommandToServer(Utilities.createCheckSum("07"), plateDetail);
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    bundle.putString("key", "7");
                    BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                }
            }
        });
        // Position 8 follows the same flow with command code "08" and key "8".
        buttonPos8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = getMode();
                Bundle bundle = new Bundle();
                if (mode.equals("Server")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        platePresenter.sendWriteCmd(Utilities.createCheckSum("08"), plateDetail.getMacId(), "");
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "8");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_server", bundle);
                    }

                    if (plateDetail.getRoll().equals("Client")) {
                        platePresenter.sendClientData(Utilities.createCheckSum("08"));
                        platePresenter.setClientCommandToServer(Utilities.createCheckSum("08"), plateDetail);
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "8");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                    }
                } else {
                    platePresenter.sendClientData(Utilities.createCheckSum("08"));
                    platePresenter.setClientCommandToServer(Utilities.createCheckSum("08"), plateDetail);
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    bundle.putString("key", "8");
                    BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                }
            }
        });
        // Position 9 follows the same flow with command code "09" and key "9"; up to here the hex
        // and decimal forms look alike.
        buttonPos9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = getMode();
                Bundle bundle = new Bundle();
                if (mode.equals("Server")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        platePresenter.sendWriteCmd(Utilities.createCheckSum("09"), plateDetail.getMacId(), "");
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "9");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_server", bundle);
                    }

                    if (plateDetail.getRoll().equals("Client")) {
                        platePresenter.sendClientData(Utilities.createCheckSum("09"));
                        platePresenter.setClientCommandToServer(Utilities.createCheckSum("09"), plateDetail);
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "9");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                    }
                } else {
                    platePresenter.sendClientData(Utilities.createCheckSum("09"));
                    platePresenter.setClientCommandToServer(Utilities.createCheckSum("09"), plateDetail);
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    bundle.putString("key", "9");
                    BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                }
            }
        });
        // Position 10 switches to hex: 10 is written as "0a" for the device command, while the
        // analytics key is still the decimal "10".
        buttonPos10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = getMode();
                Bundle bundle = new Bundle();
                if (mode.equals("Server")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        // The "0a" code reaches sendWriteCmd, sendClientData and
                        // setClientCommandToServer alike, so all paths agree on the hex form.
                        platePresenter.sendWriteCmd(Utilities.createCheckSum("0a"), plateDetail.getMacId(), "");
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "10");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_server", bundle);
                    }

                    if (plateDetail.getRoll().equals("Client")) {
                        platePresenter.sendClientData(Utilities.createCheckSum("0a"));
                        platePresenter.setClientCommandToServer(Utilities.createCheckSum("0a"), plateDetail);
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "10");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                    }
                } else {
                    platePresenter.sendClientData(Utilities.createCheckSum("0a"));
                    platePresenter.setClientCommandToServer(Utilities.createCheckSum("0a"), plateDetail);
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    bundle.putString("key", "10");
                    BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                }
            }
        });
        // Position 11 uses command code "0b" (11 in hex) and key "11".
        buttonPos11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = getMode();
                Bundle bundle = new Bundle();
                if (mode.equals("Server")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        platePresenter.sendWriteCmd(Utilities.createCheckSum("0b"), plateDetail.getMacId(), "");
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "11");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_server", bundle);
                    }

                    if (plateDetail.getRoll().equals("Client")) {
                        platePresenter.sendClientData(Utilities.createCheckSum("0b"));
                        platePresenter.setClientCommandToServer(Utilities.createCheckSum("0b"), plateDetail);
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "11");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                    }
                } else {
                    platePresenter.sendClientData(Utilities.createCheckSum("0b"));
                    platePresenter.setClientCommandToServer(Utilities.createCheckSum("0b"), plateDetail);
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    bundle.putString("key", "11");
                    BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                }
            }
        });
        // Position 12 uses command code "0c" (12 in hex) and key "12".
        buttonPos12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A local variable named mode shadows the field here; getMode() still writes the
                // field itself, so the field ends up with the same value as in the other
                // listeners.
                String mode = getMode();
                Bundle bundle = new Bundle();
                if (mode.equals("Server")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        platePresenter.sendWriteCmd(Utilities.createCheckSum("0c"), plateDetail.getMacId(), "");
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "12");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_server", bundle);
                    }

                    if (plateDetail.getRoll().equals("Client")) {
                        platePresenter.sendClientData(Utilities.createCheckSum("0c"));
                        platePresenter.setClientCommandToServer(Utilities.createCheckSum("0c"), plateDetail);
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "12");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                    }
                } else {
                    platePresenter.sendClientData(Utilities.createCheckSum("0c"));
                    platePresenter.setClientCommandToServer(Utilities.createCheckSum("0c"), plateDetail);
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    bundle.putString("key", "12");
                    BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                }
            }
        });
        // Position 13 uses command code "0d" (13 in hex) and key "13".
        buttonPos13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = getMode();
                Bundle bundle = new Bundle();
                if (mode.equals("Server")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        platePresenter.sendWriteCmd(Utilities.createCheckSum("0d"), plateDetail.getMacId(), "");
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "13");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_server", bundle);
                    }

                    if (plateDetail.getRoll().equals("Client")) {
                        platePresenter.sendClientData(Utilities.createCheckSum("0d"));
                        platePresenter.setClientCommandToServer(Utilities.createCheckSum("0d"), plateDetail);
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "13");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                    }
                } else {
                    platePresenter.sendClientData(Utilities.createCheckSum("0d"));
                    platePresenter.setClientCommandToServer(Utilities.createCheckSum("0d"), plateDetail);
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    bundle.putString("key", "13");
                    BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                }
            }
        });
        // Position 14 uses command code "0e" (14 in hex) and key "14".
        buttonPos14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mode = getMode();
                Bundle bundle = new Bundle();
                if (mode.equals("Server")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        platePresenter.sendWriteCmd(Utilities.createCheckSum("0e"), plateDetail.getMacId(), "");
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "14");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_server", bundle);
                    }

                    if (plateDetail.getRoll().equals("Client")) {
                        platePresenter.sendClientData(Utilities.createCheckSum("0e"));
                        platePresenter.setClientCommandToServer(Utilities.createCheckSum("0e"), plateDetail);
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "14");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                    }
                } else {
                    platePresenter.sendClientData(Utilities.createCheckSum("0e"));
                    platePresenter.setClientCommandToServer(Utilities.createCheckSum("0e"), plateDetail);
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    bundle.putString("key", "14");
                    BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                }
            }
        });
        // Position 15 uses command code "0f" (15 in hex) and key "15".
        buttonPos15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mode = getMode();
                Bundle bundle = new Bundle();
                if (mode.equals("Server")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        platePresenter.sendWriteCmd(Utilities.createCheckSum("0f"), plateDetail.getMacId(), "");
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "15");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_server", bundle);
                    }

                    if (plateDetail.getRoll().equals("Client")) {
                        platePresenter.sendClientData(Utilities.createCheckSum("0f"));
                        platePresenter.setClientCommandToServer(Utilities.createCheckSum("0f"), plateDetail);
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "15");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                    }
                } else {
                    platePresenter.sendClientData(Utilities.createCheckSum("0f"));
                    platePresenter.setClientCommandToServer(Utilities.createCheckSum("0f"), plateDetail);
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    bundle.putString("key", "15");
                    BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                }
            }
        });
        // Position 16 uses command code "10", which is 16 in hex. The command is not position 10's
        // "0a", and the key is "16".
        buttonPos16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mode = getMode();
                Bundle bundle = new Bundle();
                if (mode.equals("Server")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        // The device receives "10" here while analytics records "16"; keep the two
                        // forms apart when adding positions.
                        platePresenter.sendWriteCmd(Utilities.createCheckSum("10"), plateDetail.getMacId(), "");
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "16");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_server", bundle);
                    }

                    if (plateDetail.getRoll().equals("Client")) {
                        platePresenter.sendClientData(Utilities.createCheckSum("10"));
                        platePresenter.setClientCommandToServer(Utilities.createCheckSum("10"), plateDetail);
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "16");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                    }
                } else {
                    platePresenter.sendClientData(Utilities.createCheckSum("10"));
                    platePresenter.setClientCommandToServer(Utilities.createCheckSum("10"), plateDetail);
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    bundle.putString("key", "16");
                    BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                }
            }
        });
        // Position 17 uses command code "11" (17 in hex) and key "17".
        buttonPos17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mode = getMode();
                Bundle bundle = new Bundle();
                if (mode.equals("Server")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        platePresenter.sendWriteCmd(Utilities.createCheckSum("11"), plateDetail.getMacId(), "");
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "17");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_server", bundle);
                    }

                    if (plateDetail.getRoll().equals("Client")) {
                        platePresenter.sendClientData(Utilities.createCheckSum("11"));
                        platePresenter.setClientCommandToServer(Utilities.createCheckSum("11"), plateDetail);
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "17");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                    }
                } else {
                    platePresenter.sendClientData(Utilities.createCheckSum("11"));
                    platePresenter.setClientCommandToServer(Utilities.createCheckSum("11"), plateDetail);
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    bundle.putString("key", "17");
                    BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                }
            }
        });
        // Position 18 uses command code "12" (18 in hex) and key "18", the last position the
        // layout has.
        buttonPos18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mode = getMode();
                Bundle bundle = new Bundle();
                if (mode.equals("Server")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        platePresenter.sendWriteCmd(Utilities.createCheckSum("12"), plateDetail.getMacId(), "");
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "18");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_server", bundle);
                    }

                    if (plateDetail.getRoll().equals("Client")) {
                        platePresenter.sendClientData(Utilities.createCheckSum("12"));
                        platePresenter.setClientCommandToServer(Utilities.createCheckSum("12"), plateDetail);
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        bundle.putString("key", "18");
                        BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                    }
                } else {
                    platePresenter.sendClientData(Utilities.createCheckSum("12"));
                    platePresenter.setClientCommandToServer(Utilities.createCheckSum("12"), plateDetail);
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    bundle.putString("key", "18");
                    BleApp.mFirebaseAnalytics.logEvent("button_update_client", bundle);
                }
            }
        });
    }

    /**
     * Looks up every view once. It must run after setContentView and before preparePlate and
     * actions(), which use these fields without null checks.
     */
    private void init() {
        // imgPosition1..imgPosition18 are the tappable icon slots; their order here fixes which
        // view each position number drives.
        buttonPos1 = findViewById(R.id.imgPosition1);
        buttonPos2 = findViewById(R.id.imgPosition2);
        buttonPos3 = findViewById(R.id.imgPosition3);
        buttonPos4 = findViewById(R.id.imgPosition4);
        buttonPos5 = findViewById(R.id.imgPosition5);
        buttonPos6 = findViewById(R.id.imgPosition6);
        buttonPos7 = findViewById(R.id.imgPosition7);
        buttonPos8 = findViewById(R.id.imgPosition8);
        buttonPos9 = findViewById(R.id.imgPosition9);
        buttonPos10 = findViewById(R.id.imgPosition10);
        buttonPos11 = findViewById(R.id.imgPosition11);
        buttonPos12 = findViewById(R.id.imgPosition12);
        buttonPos13 = findViewById(R.id.imgPosition13);
        buttonPos14 = findViewById(R.id.imgPosition14);
        buttonPos15 = findViewById(R.id.imgPosition15);
        buttonPos16 = findViewById(R.id.imgPosition16);
        buttonPos17 = findViewById(R.id.imgPosition17);
        buttonPos18 = findViewById(R.id.imgPosition18);

        // Badges for positions 1..18, shown and hidden by glowPlateButtons.
        cartBadge1 = findViewById(R.id.cartBadge1);
        cartBadge2 = findViewById(R.id.cartBadge2);
        cartBadge3 = findViewById(R.id.cartBadge3);
        cartBadge4 = findViewById(R.id.cartBadge4);
        cartBadge5 = findViewById(R.id.cartBadge5);
        cartBadge6 = findViewById(R.id.cartBadge6);
        cartBadge7 = findViewById(R.id.cartBadge7);
        cartBadge8 = findViewById(R.id.cartBadge8);
        cartBadge9 = findViewById(R.id.cartBadge9);
        cartBadge10 = findViewById(R.id.cartBadge10);
        cartBadge11 = findViewById(R.id.cartBadge11);
        cartBadge12 = findViewById(R.id.cartBadge12);
        cartBadge13 = findViewById(R.id.cartBadge13);
        cartBadge14 = findViewById(R.id.cartBadge14);
        cartBadge15 = findViewById(R.id.cartBadge15);
        cartBadge16 = findViewById(R.id.cartBadge16);
        cartBadge17 = findViewById(R.id.cartBadge17);
        cartBadge18 = findViewById(R.id.cartBadge18);


        // Per-position texts, made visible and filled by showCount.
        textViewPosition1 = findViewById(R.id.textViewPosition1);
        textViewPosition2 = findViewById(R.id.textViewPosition2);
        textViewPosition3 = findViewById(R.id.textViewPosition3);
        textViewPosition4 = findViewById(R.id.textViewPosition4);
        textViewPosition5 = findViewById(R.id.textViewPosition5);
        textViewPosition6 = findViewById(R.id.textViewPosition6);
        textViewPosition7 = findViewById(R.id.textViewPosition7);
        textViewPosition8 = findViewById(R.id.textViewPosition8);
        textViewPosition9 = findViewById(R.id.textViewPosition9);
        textViewPosition10 = findViewById(R.id.textViewPosition10);
        textViewPosition11 = findViewById(R.id.textViewPosition11);
        textViewPosition12 = findViewById(R.id.textViewPosition12);
        textViewPosition13 = findViewById(R.id.textViewPosition13);
        textViewPosition14 = findViewById(R.id.textViewPosition14);
        textViewPosition15 = findViewById(R.id.textViewPosition15);
        textViewPosition16 = findViewById(R.id.textViewPosition16);
        textViewPosition17 = findViewById(R.id.textViewPosition17);
        textViewPosition18 = findViewById(R.id.textViewPosition18);


        // Status counters and online count; showCount and setOnlineClientsData make them visible,
        // and only when data arrives.
        textViewNightHelp = findViewById(R.id.txtViewNightHelp);
        textViewCleanMode = findViewById(R.id.txtViewCleanMode);
        textViewPowerFail = findViewById(R.id.txtViewPowerFail);
        txtViewOnlineClients = findViewById(R.id.txtViewOnlineClients);
        recyclerViewAddUserName = findViewById(R.id.recyclerViewUsername);
        txtViewRemote = findViewById(R.id.txtViewRemote);
        txtViewTouch = findViewById(R.id.txtViewTouch);
        txtViewBle = findViewById(R.id.txtViewBle);

        // Starts empty; getFullName inserts names at the front.
        arrayListUserName = new ArrayList<>();
        relativePlateBg = findViewById(R.id.relativePlateBg);
        imgViewBg = findViewById(R.id.imgViewBg);
        imgViewPlate = findViewById(R.id.imgViewPlate);
        rootRelativeLayout = findViewById(R.id.layout_root_operate_plate);
        // Built here rather than in onOptionsItemSelected, so repeated phone taps reuse one
        // dialog.
        callConfirmationDialogBuilder = new CallConfirmationDialogBuilder(this);
        dialogCall = callConfirmationDialogBuilder.createDialog();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void glowPlateButtons(final char flagChar, final int pos) {
        // flagChar must be a digit. Integer.parseInt on its one-character string gives 0..9 and
        // throws NumberFormatException for anything else, e.g. '3' gives 3.
        final int flag = Integer.parseInt(flagChar + "");
        // Each case touches only its own view and badge; a pos outside 1..18 does nothing.
        switch (pos) {
            case 1:
                // View changes run through runOnUiThread, so they happen on the UI thread
                // whichever thread calls in.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Flag 0 clears the background to the trans color and hides the badge.
                        // Icon codes "02" and "03" are the exception: their badge is shown again
                        // with the text "0".
                        if (flag == 0) {
                            buttonPos1.setBackgroundColor(getResources().getColor(R.color.trans));
                            cartBadge1.setVisibility(View.INVISIBLE);
                            // The icon code is the first two characters of the trimmed name
                            // without .png, e.g. "03-ab.png" gives "03". get(pos - 1) and
                            // substring(0, 2) need an entry at that index whose name has at least
                            // two characters.
                            String buttoneCode = plateButtons.get(pos - 1).getName().replace(".png", "").trim().substring(0, 2);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03")) {

                                cartBadge1.setVisibility(View.VISIBLE);
                                cartBadge1.setText(flag + "");

                            }
                        } else {

                            // A non-zero flag sets the img_sun background, and codes "02", "03"
                            // and "05" show the flag digit on the badge. Other codes leave the
                            // badge as it was, so one hidden by an earlier flag 0 stays hidden.
                            buttonPos1.setBackground(getResources().getDrawable(R.drawable.img_sun));
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            // Code "05" gets a badge only for a non-zero flag, because the flag-0
                            // branch does not list it.
                            if (buttoneCode.equals("02") || buttoneCode.equals("03") || buttoneCode.equals("05")) {

                                cartBadge1.setVisibility(View.VISIBLE);
                                cartBadge1.setText(flag + "");

                            }
                        }
                    }
                });
                break;
            // Position 2 applies the same rules to buttonPos2 and cartBadge2.
            case 2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            buttonPos2.setBackgroundColor(getResources().getColor(R.color.trans));
                            cartBadge2.setVisibility(View.INVISIBLE);
                            String buttoneCode = plateButtons.get(pos - 1).getName().replace(".png", "").trim().substring(0, 2);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03")) {

                                cartBadge2.setVisibility(View.VISIBLE);
                                cartBadge2.setText(flag + "");

                            }
                        } else {

                            // Example: flag '5' with code "02" gives a sun background and
                            // cartBadge2 showing "5".
                            buttonPos2.setBackground(getResources().getDrawable(R.drawable.img_sun));
                            String buttoneCode = plateButtons.get(pos - 1).getName().replace(".png", "").trim().substring(0, 2);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03") || buttoneCode.equals("05")) {

                                cartBadge2.setVisibility(View.VISIBLE);
                                cartBadge2.setText(flag + "");

                            }
                        }

                    }
                });
                break;
            // Position 3 applies the same rules to buttonPos3 and cartBadge3.
            case 3:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            buttonPos3.setBackgroundColor(getResources().getColor(R.color.trans));
                            cartBadge3.setVisibility(View.INVISIBLE);
                            String buttoneCode = plateButtons.get(pos - 1).getName().replace(".png", "").trim().substring(0, 2);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03")) {

                                cartBadge3.setVisibility(View.VISIBLE);
                                cartBadge3.setText(flag + "");

                            }
                        } else {

                            buttonPos3.setBackground(getResources().getDrawable(R.drawable.img_sun));
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03") || buttoneCode.equals("05")) {

                                cartBadge3.setVisibility(View.VISIBLE);
                                cartBadge3.setText(flag + "");

                            }
                        }

                    }
                });
                break;
            // Position 4 applies the same rules to buttonPos4 and cartBadge4. Example: flag '0'
            // with code "02" clears the background and leaves cartBadge4 visible with "0".
            case 4:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            buttonPos4.setBackgroundColor(getResources().getColor(R.color.trans));
                            cartBadge4.setVisibility(View.INVISIBLE);
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03")) {

                                cartBadge4.setVisibility(View.VISIBLE);
                                cartBadge4.setText(flag + "");

                            }
                        } else {

                            buttonPos4.setBackground(getResources().getDrawable(R.drawable.img_sun));
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03") || buttoneCode.equals("05")) {

                                cartBadge4.setVisibility(View.VISIBLE);
                                cartBadge4.setText(flag + "");

                            }
                        }

                    }
                });
                break;
            // Position 5 applies the same rules to buttonPos5 and cartBadge5.
            case 5:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            buttonPos5.setBackgroundColor(getResources().getColor(R.color.trans));
                            cartBadge5.setVisibility(View.INVISIBLE);
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03")) {

                                cartBadge5.setVisibility(View.VISIBLE);
                                cartBadge5.setText(flag + "");

                            }
                        } else {

                            // Example: flag '1' with code "05" shows cartBadge5 with "1"; a later
                            // flag '0' for the same code hides it.
                            buttonPos5.setBackground(getResources().getDrawable(R.drawable.img_sun));
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03") || buttoneCode.equals("05")) {

                                cartBadge5.setVisibility(View.VISIBLE);
                                cartBadge5.setText(flag + "");

                            }

                        }

                    }
                });
                break;
            // Position 6 applies the same rules to buttonPos6 and cartBadge6.
            case 6:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            buttonPos6.setBackgroundColor(getResources().getColor(R.color.trans));
                            cartBadge6.setVisibility(View.INVISIBLE);
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03")) {

                                cartBadge6.setVisibility(View.VISIBLE);
                                cartBadge6.setText(flag + "");

                            }
                        } else {

                            buttonPos6.setBackground(getResources().getDrawable(R.drawable.img_sun));
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03") || buttoneCode.equals("05")) {

                                cartBadge6.setVisibility(View.VISIBLE);
                                cartBadge6.setText(flag + "");

                            }
                        }

                    }
                });
                break;
            // Position 7 applies the same rules to buttonPos7 and cartBadge7.
            case 7:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            buttonPos7.setBackgroundColor(getResources().getColor(R.color.trans));
                            cartBadge7.setVisibility(View.INVISIBLE);
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03")) {

                                cartBadge7.setVisibility(View.VISIBLE);
                                cartBadge7.setText(flag + "");

                            }
                        } else {

                            buttonPos7.setBackground(getResources().getDrawable(R.drawable.img_sun));
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03") || buttoneCode.equals("05")) {

                                cartBadge7.setVisibility(View.VISIBLE);
                                cartBadge7.setText(flag + "");

                            }
                        }

                    }
                });
                break;
            // Position 8 applies the same rules to buttonPos8 and cartBadge8.
            case 8:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            buttonPos8.setBackgroundColor(getResources().getColor(R.color.trans));
                            cartBadge8.setVisibility(View.INVISIBLE);
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03")) {

                                cartBadge8.setVisibility(View.VISIBLE);
                                cartBadge8.setText(flag + "");

                            }
                        } else {

                            buttonPos8.setBackground(getResources().getDrawable(R.drawable.img_sun));
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03") || buttoneCode.equals("05")) {

                                cartBadge8.setVisibility(View.VISIBLE);
                                cartBadge8.setText(flag + "");

                            }
                        }

                    }
                });
                break;
            // Position 9 applies the same rules to buttonPos9 and cartBadge9.
            case 9:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            buttonPos9.setBackgroundColor(getResources().getColor(R.color.trans));
                            cartBadge9.setVisibility(View.INVISIBLE);
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03")) {

                                cartBadge9.setVisibility(View.VISIBLE);
                                cartBadge9.setText(flag + "");

                            }
                        } else {

                            buttonPos9.setBackground(getResources().getDrawable(R.drawable.img_sun));
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03") || buttoneCode.equals("05")) {

                                cartBadge9.setVisibility(View.VISIBLE);
                                cartBadge9.setText(flag + "");

                            }

                        }

                    }
                });
                break;
            // Position 10 applies the same rules to buttonPos10 and cartBadge10; pos here is the
            // decimal position, not the hex command code.
            case 10:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            buttonPos10.setBackgroundColor(getResources().getColor(R.color.trans));
                            cartBadge10.setVisibility(View.INVISIBLE);
                            // Reads plateButtons index 9 for position 10.
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03")) {

                                cartBadge10.setVisibility(View.VISIBLE);
                                cartBadge10.setText(flag + "");

                            }
                        } else {

                            buttonPos10.setBackground(getResources().getDrawable(R.drawable.img_sun));
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03") || buttoneCode.equals("05")) {

                                cartBadge10.setVisibility(View.VISIBLE);
                                cartBadge10.setText(flag + "");

                            }
                        }

                    }
                });
                break;
            // Position 11 applies the same rules to buttonPos11 and cartBadge11.
            case 11:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            buttonPos11.setBackgroundColor(getResources().getColor(R.color.trans));
                            cartBadge11.setVisibility(View.INVISIBLE);
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03")) {

                                cartBadge11.setVisibility(View.VISIBLE);
                                cartBadge11.setText(flag + "");

                            }
                        } else {

                            buttonPos11.setBackground(getResources().getDrawable(R.drawable.img_sun));
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03") || buttoneCode.equals("05")) {

                                cartBadge11.setVisibility(View.VISIBLE);
                                cartBadge11.setText(flag + "");

                            }

                        }

                    }
                });
                break;
            // Position 12 applies the same rules to buttonPos12 and cartBadge12.
            case 12:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            buttonPos12.setBackgroundColor(getResources().getColor(R.color.trans));
                            cartBadge12.setVisibility(View.INVISIBLE);
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03")) {

                                cartBadge12.setVisibility(View.VISIBLE);
                                cartBadge12.setText(flag + "");

                            }
                        } else {

                            buttonPos12.setBackground(getResources().getDrawable(R.drawable.img_sun));
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03") || buttoneCode.equals("05")) {

                                cartBadge12.setVisibility(View.VISIBLE);
                                cartBadge12.setText(flag + "");

                            }

                        }

                    }
                });
                break;
            // Position 13 applies the same rules to buttonPos13 and cartBadge13; this case skips
            // the log call in the flag-0 branch, with the same view changes.
            case 13:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            buttonPos13.setBackgroundColor(getResources().getColor(R.color.trans));
                            cartBadge13.setVisibility(View.INVISIBLE);
                            String buttoneCode = plateButtons.get(pos - 1).getName().replace(".png", "").trim().substring(0, 2);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03")) {

                                cartBadge13.setVisibility(View.VISIBLE);
                                cartBadge13.setText(flag + "");

                            }
                        } else {

                            buttonPos13.setBackground(getResources().getDrawable(R.drawable.img_sun));
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03") || buttoneCode.equals("05")) {

                                cartBadge13.setVisibility(View.VISIBLE);
                                cartBadge13.setText(flag + "");

                            }

                        }

                    }
                });
                break;
            // Position 14 applies the same rules to buttonPos14 and cartBadge14.
            case 14:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            buttonPos14.setBackgroundColor(getResources().getColor(R.color.trans));
                            cartBadge14.setVisibility(View.INVISIBLE);
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03")) {

                                cartBadge14.setVisibility(View.VISIBLE);
                                cartBadge14.setText(flag + "");

                            }
                        } else {

                            buttonPos14.setBackground(getResources().getDrawable(R.drawable.img_sun));
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03") || buttoneCode.equals("05")) {

                                cartBadge14.setVisibility(View.VISIBLE);
                                cartBadge14.setText(flag + "");

                            }
                        }

                    }
                });
                break;
            // Position 15 applies the same rules to buttonPos15 and cartBadge15.
            case 15:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            buttonPos15.setBackgroundColor(getResources().getColor(R.color.trans));
                            cartBadge15.setVisibility(View.INVISIBLE);
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03")) {

                                cartBadge15.setVisibility(View.VISIBLE);
                                cartBadge15.setText(flag + "");

                            }
                        } else {

                            buttonPos15.setBackground(getResources().getDrawable(R.drawable.img_sun));
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03") || buttoneCode.equals("05")) {

                                cartBadge15.setVisibility(View.VISIBLE);
                                cartBadge15.setText(flag + "");

                            }
                        }

                    }
                });
                break;
            // Position 16 applies the same rules to buttonPos16 and cartBadge16.
            case 16:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            buttonPos16.setBackgroundColor(getResources().getColor(R.color.trans));
                            cartBadge16.setVisibility(View.INVISIBLE);
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03")) {

                                cartBadge16.setVisibility(View.VISIBLE);
                                cartBadge16.setText(flag + "");

                            }
                        } else {

                            buttonPos16.setBackground(getResources().getDrawable(R.drawable.img_sun));
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03") || buttoneCode.equals("05")) {

                                cartBadge16.setVisibility(View.VISIBLE);
                                cartBadge16.setText(flag + "");

                            }
                        }

                    }
                });
                break;
            // Position 17 applies the same rules to buttonPos17 and cartBadge17.
            case 17:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            buttonPos17.setBackgroundColor(getResources().getColor(R.color.trans));
                            cartBadge17.setVisibility(View.INVISIBLE);
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03")) {

                                cartBadge17.setVisibility(View.VISIBLE);
                                cartBadge17.setText(flag + "");

                            }
                        } else {

                            buttonPos17.setBackground(getResources().getDrawable(R.drawable.img_sun));
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03") || buttoneCode.equals("05")) {

                                cartBadge17.setVisibility(View.VISIBLE);
                                cartBadge17.setText(flag + "");

                            }

                        }

                    }
                });
                break;
            // Position 18 applies the same rules to buttonPos18 and cartBadge18; it reads
            // plateButtons index 17, so the list needs all 18 entries for this case.
            case 18:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            buttonPos18.setBackgroundColor(getResources().getColor(R.color.trans));
                            cartBadge18.setVisibility(View.INVISIBLE);
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03")) {

                                cartBadge18.setVisibility(View.VISIBLE);
                                cartBadge18.setText(flag + "");

                            }
                        } else {

                            buttonPos18.setBackground(getResources().getDrawable(R.drawable.img_sun));
                            String buttoneName = plateButtons.get(pos - 1).getName().replace(".png", "").trim();
                            String buttoneCode = buttoneName.substring(0, 2);
                            Log.d("ButtoneName", buttoneName + "--" + buttoneCode);
                            if (buttoneCode.equals("02") || buttoneCode.equals("03") || buttoneCode.equals("05")) {

                                cartBadge18.setVisibility(View.VISIBLE);
                                cartBadge18.setText(flag + "");

                            }

                        }

                    }
                });
                break;
        }

    }

    @Override
    public void getFullName(String name) {
        // contains uses equals, so a name already present is not added again, though the list is
        // still redrawn below.
        if (!arrayListUserName.contains(name)) {
            // Inserting at index 0 keeps the newest name first, e.g. adding "A" then "B" gives [B,
            // A], and adding "A" again leaves [B, A].
            arrayListUserName.add(0, name);
        }
        // Unlike the other view callbacks this one touches views directly, so it must be called on
        // the UI thread; it builds a new layout manager and adapter over the same list object on
        // every call.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        AddUserNameAdapter addUserNameAdapter = new AddUserNameAdapter(arrayListUserName);
        // The scroll to the top is requested before the new adapter is attached.
        recyclerViewAddUserName.smoothScrollToPosition(0);
        recyclerViewAddUserName.setLayoutManager(linearLayoutManager);
        recyclerViewAddUserName.setAdapter(addUserNameAdapter);

    }

    @Override
    public void showCount(final HashMap<String, String> data) {
        // Logs the whole map before handing the view work to the UI thread.
        Log.d("OperatePlateData", data.toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Iterates the entries in HashMap order, which is unspecified, but each key drives
                // a different view, so order does not change the result.
                Iterator it = data.entrySet().iterator();

                // Keys "1".."18" are button positions; "90".."99" are status counters
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    Log.d("OperatePlateData", pair.getKey() + "--" + pair.getValue());
                    // Keys with no case, such as "93" or "0", are skipped. Views are only made
                    // visible here, never hidden, so a counter stays on screen after its key stops
                    // arriving.
                    switch ((String) pair.getKey()) {
                        case "1":
                            textViewPosition1.setVisibility(View.VISIBLE);
                            // Position values are shown as they arrive, e.g. {"4": "7"} makes
                            // textViewPosition4 visible with "7".
                            textViewPosition1.setText((String) pair.getValue());
                            break;
                        case "2":
                            textViewPosition2.setVisibility(View.VISIBLE);
                            textViewPosition2.setText((String) pair.getValue());
                            break;
                        case "3":
                            textViewPosition3.setVisibility(View.VISIBLE);
                            textViewPosition3.setText((String) pair.getValue());
                            break;
                        case "4":
                            textViewPosition4.setVisibility(View.VISIBLE);
                            textViewPosition4.setText((String) pair.getValue());
                            break;
                        case "5":
                            textViewPosition5.setVisibility(View.VISIBLE);
                            textViewPosition5.setText((String) pair.getValue());
                            break;
                        case "6":
                            textViewPosition6.setVisibility(View.VISIBLE);
                            textViewPosition6.setText((String) pair.getValue());
                            break;
                        case "7":
                            textViewPosition7.setVisibility(View.VISIBLE);
                            textViewPosition7.setText((String) pair.getValue());
                            break;
                        case "8":
                            textViewPosition8.setVisibility(View.VISIBLE);
                            textViewPosition8.setText((String) pair.getValue());
                            break;
                        case "9":
                            textViewPosition9.setVisibility(View.VISIBLE);
                            textViewPosition9.setText((String) pair.getValue());
                            break;
                        case "10":
                            textViewPosition10.setVisibility(View.VISIBLE);
                            textViewPosition10.setText((String) pair.getValue());
                            break;
                        case "11":
                            textViewPosition11.setVisibility(View.VISIBLE);
                            textViewPosition11.setText((String) pair.getValue());
                            break;
                        case "12":
                            textViewPosition12.setVisibility(View.VISIBLE);
                            textViewPosition12.setText((String) pair.getValue());
                            break;
                        case "13":
                            textViewPosition13.setVisibility(View.VISIBLE);
                            textViewPosition13.setText((String) pair.getValue());
                            break;
                        case "14":
                            textViewPosition14.setVisibility(View.VISIBLE);
                            textViewPosition14.setText((String) pair.getValue());
                            break;
                        case "15":
                            textViewPosition15.setVisibility(View.VISIBLE);
                            textViewPosition15.setText((String) pair.getValue());
                            break;
                        case "16":
                            textViewPosition16.setVisibility(View.VISIBLE);
                            textViewPosition16.setText((String) pair.getValue());
                            break;
                        case "17":
                            textViewPosition17.setVisibility(View.VISIBLE);
                            textViewPosition17.setText((String) pair.getValue());
                            break;
                        case "18":
                            textViewPosition18.setVisibility(View.VISIBLE);
                            textViewPosition18.setText((String) pair.getValue());
                            break;
                        case "95":
                            textViewNightHelp.setVisibility(View.VISIBLE);
                            // The value gets an "NH-" prefix, e.g. "2" shows "NH-2".
                            textViewNightHelp.setText("NH-" + (String) pair.getValue());
                            break;
                        case "99":
                            textViewPowerFail.setVisibility(View.VISIBLE);
                            // The value gets a "PF-" prefix, e.g. "0" shows "PF-0".
                            textViewPowerFail.setText("PF-" + (String) pair.getValue());
                            break;
                        case "97":
                            textViewCleanMode.setVisibility(View.VISIBLE);
                            // The value gets a "CM-" prefix, e.g. "4" shows "CM-4".
                            textViewCleanMode.setText("CM-" + (String) pair.getValue());
                            break;
                        case "90":
                            txtViewTouch.setVisibility(View.VISIBLE);
                            // The value gets a "Touch - " prefix, e.g. "12" shows "Touch - 12".
                            txtViewTouch.setText("Touch - " + (String) pair.getValue());
                            break;
                        case "91":
                            txtViewRemote.setVisibility(View.VISIBLE);
                            // The value gets a "Remote - " prefix.
                            txtViewRemote.setText("Remote - " + (String) pair.getValue());
                            break;
                        case "92":
                            txtViewBle.setVisibility(View.VISIBLE);
                            // The value gets a "BLE - " prefix.
                            txtViewBle.setText("BLE - " + (String) pair.getValue());
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void setOnlineClientsData(final int counter, final ArrayList<User> addUserDetailsData) {

        // The whole update runs on the UI thread, so the caller may be on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtViewOnlineClients.setVisibility(View.VISIBLE);
                // Shows counter + 1, e.g. counter 2 displays "Online - 3" and counter 0 displays
                // "Online - 1".
                txtViewOnlineClients.setText("Online - " + (counter + 1));
                // The click listener is replaced on every call, so a tap always shows the list
                // from the most recent call.
                txtViewOnlineClients.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(OperatePlateActivity.this);
                        OnlineClientsAdapter onlineClientsAdapter = new OnlineClientsAdapter(addUserDetailsData);
                        // Fills the prebuilt dialog's recycler view with a fresh layout manager
                        // and adapter on each tap.
                        onlineClientsDialogBuilder.recyclerViewOnlineClients.setLayoutManager(linearLayoutManager);
                        onlineClientsDialogBuilder.recyclerViewOnlineClients.setAdapter(onlineClientsAdapter);
                        // Shows the single dialog created in onCreate.
                        dialogOnlineClient.show();
                    }
                });
            }
        });
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Goes back through onBackPressed first, then returns whatever the support implementation
        // reports.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Returns this plate's mode from BleApp's server-details map, keyed by plate id, or "" when
     * the map or the entry is missing. Callers compare the result with "Server", so a missing
     * entry counts as not the server. This also overwrites the mode and bleApp fields.
     */
    public String getMode() {
        bleApp = BleApp.newInstance();
        if (bleApp.getHashMapServerDetails() != null)
            if (bleApp.getHashMapServerDetails().get(plateDetail.getPlateId()) != null) {
                mode = bleApp.getHashMapServerDetails().get(plateDetail.getPlateId()).getMode();
                return mode;
            }
        return "";
    }


    /**
     * Returns the activity stored in onCreate, or null if no instance has been created yet in this
     * process.
     */
    public static OperatePlateActivity getInstance() {
        return operatePlateActivity;
    }


    /**
     * Colors imgViewPlate and imgViewBg from the plate's bgColor, which may be "#..." hex,
     * "rgba(r, g, b, a)" or "rgb(r, g, b)"; any other value falls into the rgb branch.
     */
    public void setBgColor() {
        String bgColor = plateDetail.getBgColor();
        int r, g, b;
        // A null color sets nothing, and both views keep their layout backgrounds.
        if (bgColor != null) {
            // charAt(0) requires a non-empty string. A leading "#" goes to Color.parseColor, e.g.
            // "#FF8800", which throws IllegalArgumentException for a format it does not know.
            if (String.valueOf(bgColor.charAt(0)).equalsIgnoreCase("#")) {
                imgViewPlate.setBackgroundColor(Color.parseColor(bgColor));
                imgViewBg.setBackgroundColor(Color.parseColor(bgColor));
            } else {
                // Every value not starting with "#" needs at least four characters for
                // substring(0, 4).
                if (bgColor.substring(0, 4).equals("rgba")) {

                    // Strips the wrapper and spaces, then splits, e.g. "rgba(0, 128, 255, 0.5)"
                    // becomes "0,128,255,0.5" and the parts 0, 128, 255 and 0.5.
                    String components[] = bgColor.replace("rgba(", "").replace(")", "").replace(" ", "").split(",");
//                rgba(255, 255, 255, 0.2)
                    String strR = components[0];
                    String strG = components[1];
                    String strB = components[2];
                    // Each channel must be a plain integer, or parseInt throws
                    // NumberFormatException.
                    r = Integer.parseInt(strR);
                    g = Integer.parseInt(strG);
                    b = Integer.parseInt(strB);

                    // Only the first three parts are used, so the alpha part is dropped and
                    // Color.rgb gives an opaque color, here rgb(0, 128, 255).
                    imgViewPlate.setBackgroundColor(Color.rgb(r, g, b));
                    imgViewBg.setBackgroundColor(Color.rgb(r, g, b));
                } else {
                    // Anything else is read as "rgb(r, g, b)", e.g. "rgb(10, 20, 30)" gives 10, 20
                    // and 30; fewer than three parts throws ArrayIndexOutOfBoundsException.
                    String components[] = bgColor.replace("rgb(", "").replace(")", "").replace(" ", "").split(",");
                    String strR = components[0];
                    String strG = components[1];
                    String strB = components[2];
                    r = Integer.parseInt(strR);
                    g = Integer.parseInt(strG);
                    b = Integer.parseInt(strB);
                    // Both views get the same color, as in the other two branches.
                    imgViewPlate.setBackgroundColor(Color.rgb(r, g, b));
                    imgViewBg.setBackgroundColor(Color.rgb(r, g, b));

                }
            }
        }
    }
}
