/*
 * Simulates a control plate on screen: a grid of eighteen image slots stands for the plate, ten of
 * them get icons, and clicking those ten shows or hides picture overlays (fan, TV, light, AC and
 * two curtain animations) and a highlight behind the button. onCreate builds the toolbar, binds
 * the views, assigns icons and installs listeners, in that order. Every listener logs an analytics
 * event keyed by its slot number, then changes overlays and backgrounds and updates flags held in
 * this activity's fields. Because the listeners share those flags and the views, what a click
 * shows depends on the clicks before it, and each listener can trigger a one-time visit record
 * gated by the app-launch flag on bleApp.
 */
package zenbeno.in.letoilcontrol.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import zenbeno.in.letoilcontrol.BaseActivity;
import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.common.Utilities;

import in.letoile.myletoile.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ExperienceActivity extends BaseActivity {
    private Toolbar toolbar;
    /**
     * Slots are numbered 1 to 18 to match R.id.imgPosition1..18; only 1, 2, 3, 6, 9, 12, 15, 16,
     * 17 and 18 receive icons and listeners, so the other slots stay blank and do nothing.
     */
    private ImageView buttonPos1,buttonPos2,buttonPos3,buttonPos4,buttonPos5,buttonPos6,buttonPos7,buttonPos8,buttonPos9,
            buttonPos10,buttonPos11,buttonPos12,buttonPos13,buttonPos14,buttonPos15,buttonPos16,buttonPos17,buttonPos18,imgViewLight,imgViewAc;
    /**
     * Each device flag is true while its overlay is hidden, so true means the next click on that
     * device's button turns it on; all four start true because the overlays start hidden.
     */
    public boolean statusFan = true;
    public boolean statusLight = true;
    public boolean statusAc = true;
    public boolean statusTv = true;
    /**
     * Master toggle state: true means the next click on slot 17 turns every device overlay on,
     * false means it turns them all off.
     */
    private boolean statusMaster = true;
    /**
     * Position in the five-step mood cycle driven by slot 16; it runs 1, 2, 3, 4, 5 and is then
     * reset to 1, so no other value is reached.
     */
    private int statusMood = 1;
    /**
     * Loaded from assets in init; if loading throws, these stay null.
     */
    private GifDrawable gifCurtainOpening;
    private GifDrawable gifCurtainClosing;
    private GifImageView gifTvImg,gifFanImg,gifCurtainClose,gifCutainOpen;
    /**
     * Used only for its app-launch flag, which decides whether a click also records the first
     * visit to this screen.
     */
    private BleApp bleApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience);
        setUpToolbar();
        init();
        setIcons();
        setListener();
    }

    /**
     * Looks a drawable up by name at run time, e.g. "img_up01" becomes "drawable/img_up01" in this
     * package; a name with no match gives id 0, and getDrawable then throws
     * Resources.NotFoundException.
     */
    public Drawable setImageOnPlate(String imgName) {
        int resID = getResources().getIdentifier("drawable/" + imgName, null, getPackageName());
        return getResources().getDrawable(resID);
    }

    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // The support action bar exists only after setSupportActionBar, so the title and up-arrow
        // calls below must come after it.
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle(getResources().getString(R.string.letoile_experience));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void init() {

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
        gifTvImg = findViewById(R.id.gifTvImgView);
        gifFanImg = findViewById(R.id.giffanImgView);
        imgViewLight = findViewById(R.id.imgViewLight);
        imgViewAc = findViewById(R.id.imgViewAc);
        gifCutainOpen = findViewById(R.id.gifCurtainOpenImgView);
        gifCurtainClose = findViewById(R.id.gifCurtainCloseImgView);

        // Both curtain GIFs are read from the assets folder; if the first throws, the second is
        // never attempted, and the error is only printed so the screen still opens.
        try {
            gifCurtainOpening = new GifDrawable(getAssets(), "curtain_opening.gif");
            gifCurtainClosing = new GifDrawable(getAssets(), "curtain_closing.gif");

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Fetched here so every listener below can read and set the same launch flag.
        bleApp = BleApp.newInstance();
    }

    /**
     * Only the ten interactive slots are given icons; each call goes through setImageOnPlate, so a
     * missing drawable name stops the activity during onCreate.
     */
    public void setIcons() {
        buttonPos1.setImageDrawable(setImageOnPlate("img_up01"));
        buttonPos2.setImageDrawable(setImageOnPlate("img_020108"));
        buttonPos3.setImageDrawable(setImageOnPlate("img_down01"));
        buttonPos6.setImageDrawable(setImageOnPlate("img_010105"));
        buttonPos9.setImageDrawable(setImageOnPlate("img_070101"));
        buttonPos12.setImageDrawable(setImageOnPlate("img_070102"));
        buttonPos15.setImageDrawable(setImageOnPlate("img_010108"));
        buttonPos18.setImageDrawable(setImageOnPlate("img_040104"));
        buttonPos16.setImageDrawable(setImageOnPlate("img_050103"));
        buttonPos17.setImageDrawable(setImageOnPlate("img_060101"));
    }

    /**
     * Each listener follows the same pattern: log an analytics event with the slot number under
     * "key", change overlays and highlights, then record the first visit if the launch flag is
     * still false.
     */
    public void setListener() {
        buttonPos2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The bundle carries the slot number as a string, so events from different buttons
                // share one event name and differ only by this value.
                Bundle bundle=new Bundle();
                bundle.putString("key","2");
                BleApp.mFirebaseAnalytics.logEvent("button_press_experience",bundle);

                // Fan toggle: when the fan is off, the button gets the img_sun highlight and the
                // fan GIF appears; otherwise the highlight is replaced by the trans color and the
                // GIF is hidden, and the flag flips either way.
                if (statusFan) {
                    buttonPos2.setBackground(getResources()
                            .getDrawable(R.drawable.img_sun));
                    gifFanImg.setVisibility(View.VISIBLE);
                    statusFan = false;
                } else {
                    buttonPos2.setBackgroundColor(getResources()
                            .getColor(R.color.trans));
                    gifFanImg.setVisibility(View.INVISIBLE);
                    statusFan = true;
                }

                // The visit record is made only while isAppLaunch() reports false, and
                // setAppLaunch(true) follows so later clicks skip it; this one reads the flag
                // through the class while the other listeners read it through bleApp.
                if (!BleApp.isAppLaunch()){
                    Utilities.fireStoreActivities(ExperienceActivity.this,"Experience","Visited Experience in MyLetoile");
                    bleApp.setAppLaunch(true);
                }
            }
        });

        buttonPos1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle=new Bundle();
                bundle.putString("key","1");
                BleApp.mFirebaseAnalytics.logEvent("button_press_experience",bundle);

                // Slots 1 and 3 always turn the fan overlay on and mark statusFan as on, without
                // touching the slot 2 highlight; a following slot 2 click therefore takes the off
                // branch and hides the fan.
                gifFanImg.setVisibility(View.VISIBLE);
                statusFan = false;

                if (!bleApp.isAppLaunch()){
                    Utilities.fireStoreActivities(ExperienceActivity.this,"Experience","Visited Experience in MyLetoile");
                    bleApp.setAppLaunch(true);
                }
            }
        });

        buttonPos3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle=new Bundle();
                bundle.putString("key","3");
                BleApp.mFirebaseAnalytics.logEvent("button_press_experience",bundle);

                gifFanImg.setVisibility(View.VISIBLE);
                statusFan = false;

                if (!bleApp.isAppLaunch()){
                    Utilities.fireStoreActivities(ExperienceActivity.this,"Experience","Visited Experience in MyLetoile");
                    bleApp.setAppLaunch(true);
                }
            }
        });

        buttonPos15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle=new Bundle();
                bundle.putString("key","15");
                BleApp.mFirebaseAnalytics.logEvent("button_press_experience",bundle);

                // TV toggle on slot 15, working like the fan toggle: the highlight and TV GIF are
                // shown together and statusTv flips each click.
                if (statusTv) {
                    buttonPos15.setBackground(getResources()
                            .getDrawable(R.drawable.img_sun));
                    gifTvImg.setVisibility(View.VISIBLE);
                    statusTv = false;
                } else {
                    buttonPos15.setBackgroundColor(getResources()
                            .getColor(R.color.trans));
                    gifTvImg.setVisibility(View.INVISIBLE);
                    statusTv = true;
                }

                if (!bleApp.isAppLaunch()){
                    Utilities.fireStoreActivities(ExperienceActivity.this,"Experience","Visited Experience in MyLetoile");
                    bleApp.setAppLaunch(true);
                }
            }
        });

        buttonPos6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle=new Bundle();
                bundle.putString("key","6");
                BleApp.mFirebaseAnalytics.logEvent("button_press_experience",bundle);

                // Light toggle on slot 6, with the same show-and-highlight or hide-and-clear
                // pairing as the fan.
                if (statusLight) {
                    buttonPos6.setBackground(getResources()
                            .getDrawable(R.drawable.img_sun));
                    imgViewLight.setVisibility(View.VISIBLE);
                    statusLight = false;
                } else {
                    buttonPos6.setBackgroundColor(getResources()
                            .getColor(R.color.trans));
                    imgViewLight.setVisibility(View.INVISIBLE);
                    statusLight = true;
                }

                if (!bleApp.isAppLaunch()){
                    Utilities.fireStoreActivities(ExperienceActivity.this,"Experience","Visited Experience in MyLetoile");
                    bleApp.setAppLaunch(true);
                }
            }
        });

        buttonPos16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle=new Bundle();
                bundle.putString("key","16");
                BleApp.mFirebaseAnalytics.logEvent("button_press_experience",bundle);

                // Each mood step first undoes what the previous step showed, then shows its own
                // set, so only one mood's overlays are normally visible; for example, from 1 a
                // click shows light and fan with slots 6 and 2 highlighted and moves statusMood to
                // 2.
                if (statusMood == 1) {
                    // Mood steps change views only and leave statusFan, statusLight, statusTv and
                    // statusAc untouched, so a later single-device click acts on whatever value
                    // its own flag had before.
                    imgViewLight.setVisibility(View.VISIBLE);
                    gifFanImg.setVisibility(View.VISIBLE);
                    buttonPos6.setBackground(getResources()
                            .getDrawable(R.drawable.img_sun));
                    buttonPos2.setBackground(getResources()
                            .getDrawable(R.drawable.img_sun));
                    statusMood++;
                } else if (statusMood == 2) {
                    imgViewLight.setVisibility(View.INVISIBLE);
                    gifFanImg.setVisibility(View.INVISIBLE);
                    buttonPos6.setBackgroundColor(getResources()
                            .getColor(R.color.trans));
                    buttonPos2.setBackgroundColor(getResources()
                            .getColor(R.color.trans));

                    buttonPos18.setBackground(getResources()
                            .getDrawable(R.drawable.img_sun));
                    buttonPos15.setBackground(getResources()
                            .getDrawable(R.drawable.img_sun));
                    gifTvImg.setVisibility(View.VISIBLE);
                    imgViewAc.setVisibility(View.VISIBLE);
                    statusMood++;
                } else if (statusMood == 3) {
                    gifTvImg.setVisibility(View.INVISIBLE);
                    imgViewAc.setVisibility(View.INVISIBLE);
                    buttonPos18.setBackgroundColor(getResources()
                            .getColor(R.color.trans));
                    buttonPos15.setBackgroundColor(getResources()
                            .getColor(R.color.trans));

                    imgViewLight.setVisibility(View.VISIBLE);
                    gifCutainOpen.setVisibility(View.VISIBLE);
                    buttonPos6.setBackground(getResources()
                            .getDrawable(R.drawable.img_sun));
                    buttonPos9.setBackground(getResources()
                            .getDrawable(R.drawable.img_sun));
                    statusMood++;
                } else if (statusMood == 4) {
                    imgViewLight.setVisibility(View.INVISIBLE);
                    gifCutainOpen.setVisibility(View.INVISIBLE);

                    imgViewLight.setVisibility(View.VISIBLE);
                    gifFanImg.setVisibility(View.VISIBLE);
                    gifCurtainClose.setVisibility(View.VISIBLE);
                    buttonPos6.setBackgroundColor(getResources()
                            .getColor(R.color.trans));
                    buttonPos9.setBackgroundColor(getResources()
                            .getColor(R.color.trans));

                    buttonPos12.setBackground(getResources()
                            .getDrawable(R.drawable.img_sun));
                    buttonPos6.setBackground(getResources()
                            .getDrawable(R.drawable.img_sun));
                    buttonPos2.setBackground(getResources()
                            .getDrawable(R.drawable.img_sun));
                    statusMood++;
                } else if (statusMood == 5) {
                    imgViewLight.setVisibility(View.INVISIBLE);
                    gifFanImg.setVisibility(View.INVISIBLE);
                    gifCurtainClose.setVisibility(View.INVISIBLE);

                    buttonPos6.setBackgroundColor(getResources()
                            .getColor(R.color.trans));
                    buttonPos2.setBackgroundColor(getResources()
                            .getColor(R.color.trans));
                    buttonPos12.setBackgroundColor(getResources()
                            .getColor(R.color.trans));
                    statusMood = 1;
                }

                if (!bleApp.isAppLaunch()){
                    Utilities.fireStoreActivities(ExperienceActivity.this,"Experience","Visited Experience in MyLetoile");
                    bleApp.setAppLaunch(true);
                }
            }
        });

        buttonPos18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle=new Bundle();
                bundle.putString("key","18");
                BleApp.mFirebaseAnalytics.logEvent("button_press_experience",bundle);

                // AC toggle on slot 18, pairing the AC image and the highlight the same way as the
                // other device toggles.
                if (statusAc) {
                    buttonPos18.setBackground(getResources()
                            .getDrawable(R.drawable.img_sun));
                    imgViewAc.setVisibility(View.VISIBLE);
                    statusAc= false;
                } else {
                    buttonPos18.setBackgroundColor(getResources()
                            .getColor(R.color.trans));
                    imgViewAc.setVisibility(View.INVISIBLE);
                    statusAc = true;
                }

                if (!bleApp.isAppLaunch()){
                    Utilities.fireStoreActivities(ExperienceActivity.this,"Experience","Visited Experience in MyLetoile");
                    bleApp.setAppLaunch(true);
                }
            }
        });

        buttonPos9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle=new Bundle();
                bundle.putString("key","9");
                BleApp.mFirebaseAnalytics.logEvent("button_press_experience",bundle);

                // Slots 9 and 12 act as an open/close pair: showing one curtain GIF hides the
                // other and moves the highlight, so at most one curtain overlay is visible after
                // either click, and no flag records which.
                gifCutainOpen.setVisibility(View.VISIBLE);
                gifCurtainClose.setVisibility(View.INVISIBLE);
                buttonPos9.setBackground(getResources()
                        .getDrawable(R.drawable.img_sun));
                buttonPos12.setBackgroundColor(getResources()
                        .getColor(R.color.trans));

                if (!bleApp.isAppLaunch()){
                    Utilities.fireStoreActivities(ExperienceActivity.this,"Experience","Visited Experience in MyLetoile");
                    bleApp.setAppLaunch(true);
                }
            }
        });

        buttonPos12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle=new Bundle();
                bundle.putString("key","12");
                BleApp.mFirebaseAnalytics.logEvent("button_press_experience",bundle);

                // Mirror of the slot 9 listener: the closing GIF replaces the opening one and the
                // highlight moves from slot 9 to slot 12.
                gifCutainOpen.setVisibility(View.INVISIBLE);
                gifCurtainClose.setVisibility(View.VISIBLE);
                buttonPos12.setBackground(getResources()
                        .getDrawable(R.drawable.img_sun));
                buttonPos9.setBackgroundColor(getResources()
                        .getColor(R.color.trans));

                if (!bleApp.isAppLaunch()){
                    Utilities.fireStoreActivities(ExperienceActivity.this,"Experience","Visited Experience in MyLetoile");
                    bleApp.setAppLaunch(true);
                }
            }
        });

        buttonPos17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle=new Bundle();
                bundle.putString("key","17");
                BleApp.mFirebaseAnalytics.logEvent("button_press_experience",bundle);

                // Master on: shows TV, fan, light and AC together, clears the curtain highlights
                // on slots 9 and 12 and highlights slots 2, 6, 15 and 18; the curtain GIFs
                // themselves are left as they were.
                if (statusMaster) {
                    gifTvImg.setVisibility(View.VISIBLE);
                    gifFanImg.setVisibility(View.VISIBLE);
                    imgViewLight.setVisibility(View.VISIBLE);
                    imgViewAc.setVisibility(View.VISIBLE);
                    gifTvImg.setVisibility(View.VISIBLE);

                    buttonPos9.setBackgroundColor(getResources()
                            .getColor(R.color.trans));
                    buttonPos12.setBackgroundColor(getResources()
                            .getColor(R.color.trans));
                    buttonPos2.setBackground(getResources()
                            .getDrawable(R.drawable.img_sun));
                    buttonPos6.setBackground(getResources()
                            .getDrawable(R.drawable.img_sun));
                    buttonPos15.setBackground(getResources()
                            .getDrawable(R.drawable.img_sun));
                    buttonPos18.setBackground(getResources()
                            .getDrawable(R.drawable.img_sun));

                    // Only statusMaster changes here; the individual device flags keep their old
                    // values, so a later single-device click may first take its on branch for an
                    // overlay that is already visible.
                    statusMaster = false;

                } else {
                    // Master off hides the same four overlays and clears the same four highlights
                    // that the on branch set.
                    gifTvImg.setVisibility(View.INVISIBLE);
                    gifFanImg.setVisibility(View.INVISIBLE);
                    imgViewLight.setVisibility(View.INVISIBLE);
                    imgViewAc.setVisibility(View.INVISIBLE);
                    gifTvImg.setVisibility(View.INVISIBLE);
                    buttonPos6.setBackgroundColor(getResources()
                            .getColor(R.color.trans));
                    buttonPos2.setBackgroundColor(getResources()
                            .getColor(R.color.trans));
                    buttonPos18.setBackgroundColor(getResources()
                            .getColor(R.color.trans));
                    buttonPos15.setBackgroundColor(getResources()
                            .getColor(R.color.trans));

                    statusMaster = true;
                }

                // The same one-time visit record as in the other listeners, so whichever button is
                // clicked first makes the record.
                if (!bleApp.isAppLaunch()){
                    Utilities.fireStoreActivities(ExperienceActivity.this,"Experience","Visited Experience in MyLetoile");
                    bleApp.setAppLaunch(true);
                }
            }
        });
    }
}
