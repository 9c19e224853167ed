/*
 * Drives an expandable list of four moods for one plate and, as SetMoodsPresenter's SetMoodView,
 * exchanges commands with it. Group rows show a mood's name, info and step number, and the first
 * draw after a group opens sends that mood's command. Child rows show the plate image with 18 icon
 * slots. Tapping a slot writes a per-slot command, and the presenter answers through
 * displayPlateStatus, rawResponse and writeResponse. Save and Reset build a mood code from two
 * icon positions (Save also uses the last raw reply), write it, log an analytics event and toast
 * on success. View fields hold the last bound child row, so callbacks reach its views only after
 * getChildView.
 */
package zenbeno.in.letoilcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.PlateButton;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.ui.set_moods.SetMoodView;
import zenbeno.in.letoilcontrol.ui.set_moods.SetMoodsPresenter;

import in.letoile.myletoile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The presenter is built with this adapter as its view and reports back through the SetMoodView
 * methods; the ones that touch views go through runOnUiThread, so they can be called from any
 * thread.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter implements SetMoodView {
    /**
     * Set by the Reset button and cleared by writeResponse once a successful write has shown the
     * reset toast. A failed write leaves it set, so the next successful write of any command shows
     * the reset toast.
     */
    public boolean isReset;
    /**
     * Both buttons, like the other view fields below, are looked up again by init on every
     * getChildView call, so they point into the child row bound last.
     */
    public Button btnReset, btnSave;
    public RelativeLayout relativeImage;
    /**
     * Slot images 1 to 18 match PlateButton positions 1 to 18 in setButtonPosition. imageViewPlate
     * takes the plate photo, while the two arrows are rebound by getGroupView for whichever group
     * row was drawn last.
     */
    public ImageView buttonPos1, buttonPos2, buttonPos3, buttonPos4, buttonPos5,
            buttonPos6, buttonPos7, buttonPos8, buttonPos9, buttonPos10, buttonPos11,
            buttonPos12, buttonPos13, buttonPos14, buttonPos15, buttonPos16, buttonPos17,
            buttonPos18, imageViewPlate, listItemDownArrow, listItemUpArrow;
    /**
     * Checkbox n belongs to slot n: setButtonPosition makes it visible when the slot holds an
     * icon, and plotButtonStatus ticks or clears it from the reported status. Nothing here hides a
     * checkbox again, so a recycled child view keeps any checkbox an earlier bind made visible.
     */
    public CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7,
            checkBox8, checkBox9, checkBox10, checkBox11, checkBox12, checkBox13,
            checkBox14, checkBox15, checkBox16, checkBox17, checkBox18;
    /**
     * Last hex message passed to rawResponse; Save feeds it to Utilities.setupTheMood. It stays
     * empty until the presenter delivers a raw reply.
     */
    private String rawResponsePlateStatus = "";
    /**
     * Tap targets for the 18 slots; actions gives each one a listener that writes that slot's
     * command.
     */
    private RelativeLayout relativeLayout1, relativeLayout2, relativeLayout3, relativeLayout4, relativeLayout5,
            relativeLayout6, relativeLayout7, relativeLayout8, relativeLayout9, relativeLayout10,
            relativeLayout11, relativeLayout12, relativeLayout13, relativeLayout14, relativeLayout15,
            relativeLayout16, relativeLayout17, relativeLayout18;
    public ArrayList<ImageView> arrowImgViewList;
    private Context _context;
    private List<String> _listDataHeader; // header titles
    /**
     * Maps each header title to its child items. getChild and getChildrenCount look the title up
     * here, so every header needs a key, or HashMap.get returns null and the following call throws
     * NullPointerException.
     */
    private HashMap<String, List<String>> _listDataChild;
    /**
     * Zero-based index of the group whose child row was bound last. Reset and Save read it when
     * clicked, not when bound, and add one to get the mood number: group 2 gives mood 3.
     */
    private int currentMoodNumber;
    /**
     * Created once in the constructor with this adapter as its view; every write in this class
     * goes through its sendWriteCmd together with the plate's MAC id.
     */
    private final SetMoodsPresenter setMoodsPresenter;
    /**
     * Supplies the MAC id, local image path, icon position string, background colour and plate id
     * used throughout the class.
     */
    private PlateDetail plateDetail;
    /**
     * Used for resources, toasts and runOnUiThread; the constructor also hands it to the presenter
     * and to SharedPreferencesManager.
     */
    private Activity activity;
    private TextView listItemMoodName;
    private TextView listItemMoodInfo;
    private TextView textStepNumber;
    /**
     * Icons parsed by the last preparePlate call; findTheMasterMoodPos parses the icon string
     * again instead of reading this list.
     */
    private ArrayList<PlateButton> plateButtons;
    /**
     * Source of the stored mobileNo value that the analytics bundles carry as user_id.
     */
    private final SharedPreferencesManager sharM;

    //for checking if its clicked on save or reset or left alone
    private boolean isSave;
    /**
     * Chooses which of two analytics event names the Save and Reset handlers log for each mood.
     */
    private final boolean fromActivation;
    /**
     * The group opened last whose mood command has not gone out yet, or -1.
     */
    private int moodCommandGroup = -1;

    /**
     * Stores the list data, then builds the presenter and asks it to check the connection to the
     * plate's MAC id straight away, before plateDetail and activity are assigned; those two calls
     * read the parameters, not the fields.
     */
    public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                 HashMap<String, List<String>> listChildData, PlateDetail plateDetail, Activity activity, boolean fromActivation) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        setMoodsPresenter = new SetMoodsPresenter(this, activity);
        //checkConnection
        setMoodsPresenter.checkConnection(plateDetail.getMacId(), "");
        this.plateDetail = plateDetail;
        this.activity = activity;
        sharM = SharedPreferencesManager.getInstance(activity);
        arrowImgViewList = new ArrayList<>();
        this.fromActivation = fromActivation;
    }

    /**
     * Looks up the child list through the group's header title, then indexes it; a position
     * outside the list throws IndexOutOfBoundsException.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    /**
     * Child ids are positions within their group, so they repeat across groups (each group's first
     * child is 0), and hasStableIds reports false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Binds a child row: every call rebinds all view fields to this row, colours its background,
     * places its icons and installs fresh click listeners, since a recycled convertView may still
     * show another group's state.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, final ViewGroup parent) {
        // Reuses the recycled row when the list offers one; only a null convertView inflates
        // list_item_moods_plates.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_moods_plates, null);
        }
        // Recorded before the handlers are attached; Reset and Save read it later, at click time.
        currentMoodNumber = groupPosition;
        // init must run first: setBgColor, preparePlate and actions all use the view fields it
        // fills, and without it would reach the previous row's views or null fields.
        init(convertView);
        setBgColor();
        preparePlate();
        actions();
        return convertView;
    }

    /**
     * Same lookup as getChild; a header with no map entry throws NullPointerException.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Binds a group row for positions 0 to 3, each with fixed name and info strings, a one-based
     * step number and an arrow pair showing up when expanded and down when collapsed. Other
     * positions get no text or arrow changes.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_moods, null);
        }
        // These fields are shared by all group rows and end up pointing at the row drawn last.
        listItemMoodName = convertView.findViewById(R.id.listItemMoodName);
        listItemMoodInfo = convertView.findViewById(R.id.listItemMoodInfo);
        textStepNumber = convertView.findViewById(R.id.textStepNumber);
        listItemDownArrow = convertView.findViewById(R.id.listItemDownArrow);
        listItemUpArrow = convertView.findViewById(R.id.listItemUpArrow);
        // The list draws a group view on every layout pass that rebinds it, such as scrolling or
        // notifyDataSetChanged, not only when a group is tapped open. The mood command goes out
        // only on the first draw after onGroupExpanded, so redraws do not reload the mood over
        // unsaved strip changes.
        boolean sendMoodCommand = isExpanded && moodCommandGroup == groupPosition;
        if (sendMoodCommand) {
            moodCommandGroup = -1;
        }

        // Each branch sends its own fixed string through Utilities.createCheckSumForMoods, and
        // only when sendMoodCommand is true; the text and arrow updates happen on every draw.
        if (groupPosition == 0) {
            listItemMoodName.setText(R.string.celebration);
            listItemMoodInfo.setText(R.string.celebration_info);
            // The int addition runs before the string concatenation, so position 0 shows "1" and
            // position 3 shows "4".
            textStepNumber.setText(groupPosition + 1 + "");

            if (isExpanded) {
                // mood command for mood 1
                String strip1 = "420101";
                if (sendMoodCommand)
                    setMoodsPresenter.sendWriteCmd(Utilities.createCheckSumForMoods(strip1), plateDetail.getMacId());

                // INVISIBLE keeps the hidden arrow's space, so the row layout does not shift when
                // the arrows swap.
                listItemDownArrow.setVisibility(View.INVISIBLE);
                listItemUpArrow.setVisibility(View.VISIBLE);
            } else {
                listItemDownArrow.setVisibility(View.VISIBLE);
                listItemUpArrow.setVisibility(View.INVISIBLE);
            }

        } else if (groupPosition == 1) {
            listItemMoodName.setText(R.string.reading);
            listItemMoodInfo.setText(R.string.reading_info);
            textStepNumber.setText(groupPosition + 1 + "");

            if (isExpanded) {
                // mood command for mood 2
                String strip1 = "420102";
                if (sendMoodCommand)
                    setMoodsPresenter.sendWriteCmd(Utilities.createCheckSumForMoods(strip1), plateDetail.getMacId());

                listItemDownArrow.setVisibility(View.INVISIBLE);
                listItemUpArrow.setVisibility(View.VISIBLE);
            } else {
                listItemDownArrow.setVisibility(View.VISIBLE);
                listItemUpArrow.setVisibility(View.INVISIBLE);
            }

        } else if (groupPosition == 2) {
            listItemMoodName.setText(R.string.sleeping);
            listItemMoodInfo.setText(R.string.sleeping_info);
            textStepNumber.setText(groupPosition + 1 + "");

            if (isExpanded) {
                listItemDownArrow.setVisibility(View.INVISIBLE);
                listItemUpArrow.setVisibility(View.VISIBLE);

                // mood command for mood 3
                String strip1 = "420103";
                if (sendMoodCommand)
                    setMoodsPresenter.sendWriteCmd(Utilities.createCheckSumForMoods(strip1), plateDetail.getMacId());
            } else {
                listItemDownArrow.setVisibility(View.VISIBLE);
                listItemUpArrow.setVisibility(View.INVISIBLE);
            }
        } else if (groupPosition == 3) {
            listItemMoodName.setText(R.string.every_day);
            listItemMoodInfo.setText(R.string.every_day_info);
            textStepNumber.setText(groupPosition + 1 + "");

            if (isExpanded) {
                listItemDownArrow.setVisibility(View.INVISIBLE);
                listItemUpArrow.setVisibility(View.VISIBLE);

                // mood command for mood 4
                String strip1 = "420104";
                if (sendMoodCommand)
                    setMoodsPresenter.sendWriteCmd(Utilities.createCheckSumForMoods(strip1), plateDetail.getMacId());
            } else {
                listItemDownArrow.setVisibility(View.VISIBLE);
                listItemUpArrow.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * The list calls this when a group opens, and the stored index lets the next expanded draw of
     * that group send its command. Opening another group before that draw replaces the index, so
     * only the latest opened group's command goes out.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        moodCommandGroup = groupPosition;
    }

    /**
     * False tells the list that ids do not identify the same item across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Looks up every view of a child row and stores it in the shared fields. The view passed in
     * must come from list_item_moods_plates, or findViewById returns null for these ids.
     */
    public void init(View v) {
        btnReset = v.findViewById(R.id.buttonReset);
        btnSave = v.findViewById(R.id.buttonSave);

        relativeImage = v.findViewById(R.id.relativeImage);

        buttonPos1 = v.findViewById(R.id.imgPosition1);
        buttonPos2 = v.findViewById(R.id.imgPosition2);
        buttonPos3 = v.findViewById(R.id.imgPosition3);
        buttonPos4 = v.findViewById(R.id.imgPosition4);
        buttonPos5 = v.findViewById(R.id.imgPosition5);
        buttonPos6 = v.findViewById(R.id.imgPosition6);
        buttonPos7 = v.findViewById(R.id.imgPosition7);
        buttonPos8 = v.findViewById(R.id.imgPosition8);
        buttonPos9 = v.findViewById(R.id.imgPosition9);
        buttonPos10 = v.findViewById(R.id.imgPosition10);
        buttonPos11 = v.findViewById(R.id.imgPosition11);
        buttonPos12 = v.findViewById(R.id.imgPosition12);
        buttonPos13 = v.findViewById(R.id.imgPosition13);
        buttonPos14 = v.findViewById(R.id.imgPosition14);
        buttonPos15 = v.findViewById(R.id.imgPosition15);
        buttonPos16 = v.findViewById(R.id.imgPosition16);
        buttonPos17 = v.findViewById(R.id.imgPosition17);
        buttonPos18 = v.findViewById(R.id.imgPosition18);

        checkBox1 = v.findViewById(R.id.checkBox1);
        checkBox2 = v.findViewById(R.id.checkBox2);
        checkBox3 = v.findViewById(R.id.checkBox3);
        checkBox4 = v.findViewById(R.id.checkBox4);
        checkBox5 = v.findViewById(R.id.checkBox5);
        checkBox6 = v.findViewById(R.id.checkBox6);
        checkBox7 = v.findViewById(R.id.checkBox7);
        checkBox8 = v.findViewById(R.id.checkBox8);
        checkBox9 = v.findViewById(R.id.checkBox9);
        checkBox10 = v.findViewById(R.id.checkBox10);
        checkBox11 = v.findViewById(R.id.checkBox11);
        checkBox12 = v.findViewById(R.id.checkBox12);
        checkBox13 = v.findViewById(R.id.checkBox13);
        checkBox14 = v.findViewById(R.id.checkBox14);
        checkBox15 = v.findViewById(R.id.checkBox15);
        checkBox16 = v.findViewById(R.id.checkBox16);
        checkBox17 = v.findViewById(R.id.checkBox17);
        checkBox18 = v.findViewById(R.id.checkBox18);

        relativeLayout1 = v.findViewById(R.id.relativeLayout1);
        relativeLayout2 = v.findViewById(R.id.relativeLayout2);
        relativeLayout3 = v.findViewById(R.id.relativeLayout3);
        relativeLayout4 = v.findViewById(R.id.relativeLayout4);
        relativeLayout5 = v.findViewById(R.id.relativeLayout5);
        relativeLayout6 = v.findViewById(R.id.relativeLayout6);
        relativeLayout7 = v.findViewById(R.id.relativeLayout7);
        relativeLayout8 = v.findViewById(R.id.relativeLayout8);
        relativeLayout9 = v.findViewById(R.id.relativeLayout9);
        relativeLayout10 = v.findViewById(R.id.relativeLayout10);
        relativeLayout11 = v.findViewById(R.id.relativeLayout11);
        relativeLayout12 = v.findViewById(R.id.relativeLayout12);
        relativeLayout13 = v.findViewById(R.id.relativeLayout13);
        relativeLayout14 = v.findViewById(R.id.relativeLayout14);
        relativeLayout15 = v.findViewById(R.id.relativeLayout15);
        relativeLayout16 = v.findViewById(R.id.relativeLayout16);
        relativeLayout17 = v.findViewById(R.id.relativeLayout17);
        relativeLayout18 = v.findViewById(R.id.relativeLayout18);

        imageViewPlate = v.findViewById(R.id.imageViewPlate);

    }

    /**
     * Paints the plate: if the local image file exists it is decoded and set as imageViewPlate's
     * background, then the icon position string is split into PlateButtons and each is placed in
     * its slot. A missing file leaves the plate background as it was.
     */
    private void preparePlate() {
        File imgFile = new File(plateDetail.getLocalImagePath());
        if (imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            Drawable d = new BitmapDrawable(activity.getResources(), myBitmap);
            imageViewPlate.setBackground(d);
            // setBgColor already ran in getChildView; this second call repeats it after the image
            // is set.
            setBgColor();
        }
        // Utilities.seperateImages turns the icon position string into PlateButtons, each carrying
        // a name and a slot position.
        plateButtons = Utilities.seperateImages(plateDetail.getIconPositionString());
        for (PlateButton plateButton : plateButtons) {
            setButtonPosition(plateButton);
        }
    }

    /**
     * Shows one icon in its slot. The name loses ".png" and surrounding spaces before it names a
     * drawable, so " a-b.png" becomes "a-b" and, through setImageOnPlate, loads img_ab.
     */
    private void setButtonPosition(PlateButton plateButton) {
        String iconName = plateButton.getName().replace(".png", "").trim();
        // Icons named "Empty" are skipped, leaving that slot's image and checkbox as they were.
        if (iconName.equals("Empty")) {

        } else {
            // Positions outside 1 to 18 fall to default and change nothing.
            switch (plateButton.getPosition()) {
                case 1:
                    buttonPos1.setImageDrawable(setImageOnPlate(iconName));
                    checkBox1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    buttonPos2.setImageDrawable(setImageOnPlate(iconName));
                    checkBox2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    buttonPos3.setImageDrawable(setImageOnPlate(iconName));
                    checkBox3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    buttonPos4.setImageDrawable(setImageOnPlate(iconName));
                    checkBox4.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    buttonPos5.setImageDrawable(setImageOnPlate(iconName));
                    checkBox5.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    buttonPos6.setImageDrawable(setImageOnPlate(iconName));
                    checkBox6.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    buttonPos7.setImageDrawable(setImageOnPlate(iconName));
                    checkBox7.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    buttonPos8.setImageDrawable(setImageOnPlate(iconName));
                    checkBox8.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    buttonPos9.setImageDrawable(setImageOnPlate(iconName));
                    checkBox9.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    buttonPos10.setImageDrawable(setImageOnPlate(iconName));
                    checkBox10.setVisibility(View.VISIBLE);
                    break;
                case 11:
                    buttonPos11.setImageDrawable(setImageOnPlate(iconName));
                    checkBox11.setVisibility(View.VISIBLE);
                    break;
                case 12:
                    buttonPos12.setImageDrawable(setImageOnPlate(iconName));
                    checkBox12.setVisibility(View.VISIBLE);
                    break;
                case 13:
                    buttonPos13.setImageDrawable(setImageOnPlate(iconName));
                    checkBox13.setVisibility(View.VISIBLE);
                    break;
                case 14:
                    buttonPos14.setImageDrawable(setImageOnPlate(iconName));
                    checkBox14.setVisibility(View.VISIBLE);
                    break;
                case 15:
                    buttonPos15.setImageDrawable(setImageOnPlate(iconName));
                    checkBox15.setVisibility(View.VISIBLE);
                    break;
                case 16:
                    buttonPos16.setImageDrawable(setImageOnPlate(iconName));
                    checkBox16.setVisibility(View.VISIBLE);
                    break;
                case 17:
                    buttonPos17.setImageDrawable(setImageOnPlate(iconName));
                    checkBox17.setVisibility(View.VISIBLE);
                    break;
                case 18:
                    buttonPos18.setImageDrawable(setImageOnPlate(iconName));
                    checkBox18.setVisibility(View.VISIBLE);
                    break;

                default:
                    // everything as it is
                    break;
            }
        }
    }

    /**
     * Resolves a drawable by name: dashes are dropped and "img_" is prefixed, so "a-b" looks up
     * drawable/img_ab in the app's own package. getIdentifier returns 0 for an unknown name, and
     * getDrawable(0) then throws Resources.NotFoundException.
     */
    private Drawable setImageOnPlate(String name) {
        String button = "drawable/img_" + name.replace("-", "");
        int imageResource = activity.getResources().getIdentifier(button, null, activity.getPackageName());
        return activity.getResources().getDrawable(imageResource);
    }

    /**
     * Children report selectable, so the list can deliver child clicks.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Presenter callback carrying one slot's status digit; strip numbers 1 to 18 map to checkBox1
     * to checkBox18.
     */
    @Override
    public void displayPlateStatus(char status, final int stripNumber) {
        plotButtonStatus(status, stripNumber);
    }

    /**
     * Ticks or clears one slot checkbox: status '0' clears it, any other digit ticks it, so status
     * '1' with value 5 ticks checkBox5. runOnUiThread runs the change at once on the UI thread or
     * posts it there otherwise. The null checks cover callbacks that arrive before any child row
     * has been bound.
     */
    private void plotButtonStatus(char status, final int value) {
        // Integer.parseInt on a one-character string accepts only digits, so a non-digit status
        // throws NumberFormatException before any UI work. flag is final so the Runnables below
        // can capture it.
        final int flag = Integer.parseInt(status + "");
        switch (value) {
            case 1:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //all the checkbox 1 code is here
                        if (flag == 0) {
                            //set the checkbox unselected
                            if (checkBox1 != null) {
                                checkBox1.setChecked(false);
                            }
                        } else {
                            //set the checkbox selected
                            if (checkBox1 != null) {
                                checkBox1.setChecked(true);
                            }
                        }
                    }
                });
                break;
            case 2:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            if (checkBox2 != null) {
                                checkBox2.setChecked(false);
                            }
                        } else {
                            if (checkBox2 != null) {
                                checkBox2.setChecked(true);
                            }
                        }
                    }
                });
                break;
            case 3:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            if (checkBox3 != null) {
                                checkBox3.setChecked(false);
                            }
                        } else {
                            if (checkBox3 != null) {
                                checkBox3.setChecked(true);
                            }
                        }
                    }
                });
                break;
            case 4:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            if (checkBox4 != null) {
                                checkBox4.setChecked(false);
                            }
                        } else {
                            if (checkBox4 != null) {
                                checkBox4.setChecked(true);
                            }
                        }
                    }
                });
                break;
            case 5:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            if (checkBox5 != null) {
                                checkBox5.setChecked(false);
                            }
                        } else {
                            if (checkBox5 != null) {
                                checkBox5.setChecked(true);
                            }
                        }
                    }
                });
                break;
            case 6:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            if (checkBox6 != null) {
                                checkBox6.setChecked(false);
                            }
                        } else {
                            if (checkBox6 != null) {
                                checkBox6.setChecked(true);
                            }
                        }
                    }
                });
                break;
            case 7:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            if (checkBox7 != null) {
                                checkBox7.setChecked(false);
                            }
                        } else {
                            if (checkBox7 != null) {
                                checkBox7.setChecked(true);
                            }
                        }
                    }
                });
                break;
            case 8:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            if (checkBox8 != null) {
                                checkBox8.setChecked(false);
                            }
                        } else {
                            if (checkBox8 != null) {
                                checkBox8.setChecked(true);
                            }
                        }
                    }
                });
                break;
            case 9:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            if (checkBox9 != null) {
                                checkBox9.setChecked(false);
                            }
                        } else {
                            if (checkBox9 != null) {
                                checkBox9.setChecked(true);
                            }
                        }
                    }
                });
                break;
            case 10:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            if (checkBox10 != null) {
                                checkBox10.setChecked(false);
                            }
                        } else {
                            if (checkBox10 != null) {
                                checkBox10.setChecked(true);
                            }
                        }
                    }
                });
                break;
            case 11:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            if (checkBox11 != null) {
                                checkBox11.setChecked(false);
                            }
                        } else {
                            if (checkBox11 != null) {
                                checkBox11.setChecked(true);
                            }
                        }
                    }
                });
                break;
            case 12:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            if (checkBox12 != null) {
                                checkBox12.setChecked(false);
                            }
                        } else {
                            if (checkBox12 != null) {
                                checkBox12.setChecked(true);
                            }
                        }
                    }
                });
                break;
            case 13:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            if (checkBox13 != null) {
                                checkBox13.setChecked(false);
                            }
                        } else {
                            if (checkBox13 != null) {
                                checkBox13.setChecked(true);
                            }
                        }
                    }
                });
                break;
            case 14:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            if (checkBox14 != null) {
                                checkBox14.setChecked(false);
                            }
                        } else {
                            if (checkBox14 != null) {
                                checkBox14.setChecked(true);
                            }
                        }
                    }
                });
                break;
            case 15:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            if (checkBox15 != null) {
                                checkBox15.setChecked(false);
                            }
                        } else {
                            if (checkBox15 != null) {
                                checkBox15.setChecked(true);
                            }
                        }
                    }
                });
                break;
            case 16:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            if (checkBox16 != null) {
                                checkBox16.setChecked(false);
                            }
                        } else {
                            if (checkBox16 != null) {
                                checkBox16.setChecked(true);
                            }
                        }
                    }
                });
                break;
            case 17:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            if (checkBox17 != null) {
                                checkBox17.setChecked(false);
                            }
                        } else {
                            if (checkBox17 != null) {
                                checkBox17.setChecked(true);
                            }
                        }
                    }
                });
                break;
            case 18:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flag == 0) {
                            if (checkBox18 != null) {
                                checkBox18.setChecked(false);
                            }
                        } else {
                            if (checkBox18 != null) {
                                checkBox18.setChecked(true);
                            }
                        }
                    }
                });
                break;

            default:
                // everything as it is
                break;

        }
    }

    /**
     * Attaches every click handler of the current child row. It runs on each getChildView, and
     * setOnClickListener replaces the earlier listener, so repeated binds do not stack handlers.
     */
    private void actions() {
        relativeLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This slot writes only when the plate has a non-empty MAC id; the other 17 slots
                // send regardless.
                if (!plateDetail.getMacId().isEmpty()) {
                    setMoodsPresenter.sendWriteCmd(Utilities.createCheckSum("01"), plateDetail.getMacId());
                }
            }
        });
        relativeLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoodsPresenter.sendWriteCmd(Utilities.createCheckSum("02"), plateDetail.getMacId());
            }
        });
        relativeLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoodsPresenter.sendWriteCmd(Utilities.createCheckSum("03"), plateDetail.getMacId());
            }
        });
        relativeLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoodsPresenter.sendWriteCmd(Utilities.createCheckSum("04"), plateDetail.getMacId());
            }
        });
        relativeLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoodsPresenter.sendWriteCmd(Utilities.createCheckSum("05"), plateDetail.getMacId());
            }
        });
        relativeLayout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoodsPresenter.sendWriteCmd(Utilities.createCheckSum("06"), plateDetail.getMacId());
            }
        });
        relativeLayout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoodsPresenter.sendWriteCmd(Utilities.createCheckSum("07"), plateDetail.getMacId());
            }
        });
        relativeLayout8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoodsPresenter.sendWriteCmd(Utilities.createCheckSum("08"), plateDetail.getMacId());
            }
        });
        relativeLayout9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoodsPresenter.sendWriteCmd(Utilities.createCheckSum("09"), plateDetail.getMacId());
            }
        });
        relativeLayout10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slot codes are the slot number in two lowercase hex digits, so slot 10 sends
                // "0a", slot 16 sends "10" and slot 18 sends "12".
                setMoodsPresenter.sendWriteCmd(Utilities.createCheckSum("0a"), plateDetail.getMacId());
            }
        });
        relativeLayout11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoodsPresenter.sendWriteCmd(Utilities.createCheckSum("0b"), plateDetail.getMacId());
            }
        });
        relativeLayout12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoodsPresenter.sendWriteCmd(Utilities.createCheckSum("0c"), plateDetail.getMacId());
            }
        });
        relativeLayout13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoodsPresenter.sendWriteCmd(Utilities.createCheckSum("0d"), plateDetail.getMacId());
            }
        });
        relativeLayout14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoodsPresenter.sendWriteCmd(Utilities.createCheckSum("0e"), plateDetail.getMacId());
            }
        });
        relativeLayout15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoodsPresenter.sendWriteCmd(Utilities.createCheckSum("0f"), plateDetail.getMacId());
            }
        });
        relativeLayout16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoodsPresenter.sendWriteCmd(Utilities.createCheckSum("10"), plateDetail.getMacId());
            }
        });
        relativeLayout17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoodsPresenter.sendWriteCmd(Utilities.createCheckSum("11"), plateDetail.getMacId());
            }
        });
        relativeLayout18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoodsPresenter.sendWriteCmd(Utilities.createCheckSum("12"), plateDetail.getMacId());
            }
        });
        // Reset builds a reset mood code for the current mood from the two icon positions alone,
        // without the last raw reply, writes it, then logs an analytics event for moods 1 to 4.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the next successful writeResponse as a reset so it shows the reset toast.
                isReset = true;
                // Only the first character of the one-based mood number is kept: currentMoodNumber
                // 2 gives "3" and so '3'. For a two-digit number only its first digit would
                // survive.
                char moodNumber = (currentMoodNumber + 1 + "").charAt(0);
                String masterMoodPos = findTheMasterMoodPos();
                String[] iconPositions = masterMoodPos.split("-");

                // iconPositions[0] is the position of the icon starting with "06" and
                // iconPositions[1] that of the icon starting with "05". Either is 0 when that icon
                // is absent. Both always parse, because findTheMasterMoodPos always returns
                // "<int>-<int>".
                String moodCmd = Utilities.createMoodCode(Utilities.setupResetMood(Integer.parseInt(iconPositions[0]), Integer.parseInt(iconPositions[1]), moodNumber));
                // Logs the built command under the MoodCmdReset tag.
                Log.d("MoodCmdReset", moodCmd);

                // The outcome of this write comes back through writeResponse, which shows the
                // toast.
                setMoodsPresenter.sendWriteCmd(moodCmd, plateDetail.getMacId());

                // The bundle carries the plate id and user id; each mood number 1 to 4 has its own
                // event name, and any other number logs nothing.
                Bundle bundle = new Bundle();
                switch (currentMoodNumber + 1) {
                    case 1:
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        // user_id is the stored mobileNo value without its first three characters,
                        // so that value must be at least three characters long or substring
                        // throws.
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        // fromActivation picks the activation event name over the mood-screen one.
                        if (fromActivation)
                            BleApp.mFirebaseAnalytics.logEvent("activation_mood_celeb_reset", bundle);
                        else
                            BleApp.mFirebaseAnalytics.logEvent("mood_button_celeb_reset_click", bundle);
                        break;
                    case 2:
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        if (fromActivation)
                            BleApp.mFirebaseAnalytics.logEvent("activation_mood_reading_reset", bundle);
                        else
                            BleApp.mFirebaseAnalytics.logEvent("mood_button_reading_reset", bundle);
                        break;
                    case 3:
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        if (fromActivation)
                            BleApp.mFirebaseAnalytics.logEvent("activation_mood_sleeping_reset", bundle);
                        else
                            BleApp.mFirebaseAnalytics.logEvent("mood_button_sleeping_reset", bundle);
                        break;
                    case 4:
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        if (fromActivation)
                            BleApp.mFirebaseAnalytics.logEvent("activation_mood_everyday_reset", bundle);
                        else
                            BleApp.mFirebaseAnalytics.logEvent("mood_button_everyday_reset_click", bundle);
                        break;
                }


            }
        });
        // Save works like Reset, but Utilities.setupTheMood also takes rawResponsePlateStatus, the
        // last message passed to rawResponse, before the mood code is built and written.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets writeResponse show the save toast, unless isReset is still set, since that
                // flag is checked first.
                isSave = true;
                char moodNumber = (currentMoodNumber + 1 + "").charAt(0);
                String masterMoodPos = findTheMasterMoodPos();
                String[] iconPositions = masterMoodPos.split("-");

                // If no raw reply has arrived yet, setupTheMood receives an empty string. Both
                // positions parse for the reason given in the Reset handler.
                String moodCmd = Utilities.createMoodCode(Utilities.setupTheMood(rawResponsePlateStatus, Integer.parseInt(iconPositions[0]), Integer.parseInt(iconPositions[1]), moodNumber));
                Log.d("MoodCmd", moodCmd);

                setMoodsPresenter.sendWriteCmd(moodCmd, plateDetail.getMacId());

                // Same analytics pattern as Reset, with save event names.
                Bundle bundle = new Bundle();
                switch (currentMoodNumber + 1) {
                    case 1:
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        if (fromActivation)
                            BleApp.mFirebaseAnalytics.logEvent("activation_mood_btn_celeb_save", bundle);
                        else
                            BleApp.mFirebaseAnalytics.logEvent("mood_button_celeb_save_click", bundle);
                        break;
                    case 2:
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        if (fromActivation)
                            BleApp.mFirebaseAnalytics.logEvent("activation_mood_reading_save", bundle);
                        else
                            BleApp.mFirebaseAnalytics.logEvent("mood_button_reading_save_click", bundle);
                        break;
                    case 3:
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        if (fromActivation)
                            BleApp.mFirebaseAnalytics.logEvent("activation_mood_sleeping_save", bundle);
                        else
                            BleApp.mFirebaseAnalytics.logEvent("mood_button_sleeping_save_click", bundle);
                        break;
                    case 4:
                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                        if (fromActivation)
                            BleApp.mFirebaseAnalytics.logEvent("activation_button_everyday_save", bundle);
                        else
                            BleApp.mFirebaseAnalytics.logEvent("mood_button_everyday_save_click", bundle);
                        break;
                }


            }
        });
    }

    /**
     * Keeps only the latest message; each call overwrites the previous one, and Save reads
     * whichever came last.
     */
    @Override
    public void rawResponse(String hexMessage) {
        rawResponsePlateStatus = hexMessage;
    }

    /**
     * Shows the outcome toast on the UI thread. Only a true result does anything: it shows the
     * reset toast and clears isReset, or, when isReset is false, the save toast and clears isSave.
     * A false result leaves both flags set, and a later successful write of any command, such as a
     * slot tap, then shows the toast.
     */
    @Override
    public void writeResponse(final boolean message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message) {
                    if (isReset) {
                        Toast.makeText(activity, "Mood Reset Successfully", Toast.LENGTH_SHORT).show();
                        isReset = false;
                    } else if (isSave) {
                        Toast.makeText(activity, "Mood saved successfully", Toast.LENGTH_SHORT).show();
                        isSave = false;
                    }
                }
            }
        });
    }

    /* Returns "<position of icon 06>-<position of icon 05>", 0 where an icon is absent */
    public String findTheMasterMoodPos() {
        // Parses the icon string afresh, so the result follows plateDetail at call time rather
        // than the list kept by preparePlate.
        ArrayList<PlateButton> smallBtns = Utilities.seperateImages(plateDetail.getIconPositionString());
        // Both start at 0, which stays in the result when no icon name starts with that prefix.
        int masterPos = 0, openDashPos = 0;
        for (PlateButton plateButton : smallBtns) {
            // Each icon name needs at least two characters or substring throws
            // StringIndexOutOfBoundsException. "Empty" entries give "Em" and match neither prefix.
            String sub = plateButton.getName().substring(0, 2);
            if (sub.equals("06")) {
                // A later icon with the same prefix overwrites an earlier one, so the last match
                // wins.
                masterPos = plateButton.getPosition();
            } else if (sub.equals("05")) {
                openDashPos = plateButton.getPosition();
            }
        }
        // An icon starting with 06 at position 3 and one starting with 05 at position 7 give
        // "3-7"; with no 05 icon the result is "3-0".
        return masterPos + "-" + openDashPos;
    }

    /**
     * Colours the child row's relativeImage from plateDetail's background string, which may be a
     * "#" hex colour, "rgba(r,g,b,a)" or "rgb(r,g,b)". A null string leaves the colour unchanged,
     * and an empty string throws at charAt(0).
     */
    public void setBgColor() {
        String rgba = plateDetail.getBgColor();
        if (rgba != null) {
            char first = rgba.charAt(0);
            // Compares the first character with '#'; ignoring case makes no difference for this
            // character.
            if (String.valueOf(first).equalsIgnoreCase("#")) {
                // Color.parseColor throws IllegalArgumentException on a malformed hex string.
                int color = Color.parseColor(rgba);
                relativeImage.setBackgroundColor(color);
            } else {

                // The string needs at least four characters here or substring throws; any string
                // not starting with "rgba" takes the rgb path below.
                if (rgba.substring(0, 4).equals("rgba")) {
                    String replaceWith = rgba.replace("rgba(", "");
                    String replaceWith2 = replaceWith.replace(")", "");

                    String colorCode = replaceWith2.replace(" ", "");
                    // "rgba(255, 128, 0, 0.5)" becomes "255,128,0,0.5" and splits into four parts;
                    // only r=255, g=128 and b=0 are used, so alpha is dropped.
                    String[] rgbArray = colorCode.split(",");
                    String rString = rgbArray[0];
                    String gString = rgbArray[1];
                    String bString = rgbArray[2];

                    int r = Integer.parseInt(rString);
                    int g = Integer.parseInt(gString);
                    int b = Integer.parseInt(bString);
                    // Color.rgb gives a fully opaque colour.
                    relativeImage.setBackgroundColor(Color.rgb(r, g, b));
                } else {
                    // "rgb(10, 20, 30)" becomes "10,20,30", giving r=10, g=20, b=30. Fewer than
                    // three parts throws ArrayIndexOutOfBoundsException, and a non-integer part
                    // throws NumberFormatException.
                    String replaceWith = rgba.replace("rgb(", "");
                    String replaceWith2 = replaceWith.replace(")", "");

                    String colorCode = replaceWith2.replace(" ", "");
                    String[] rgbArray = colorCode.split(",");
                    String rString = rgbArray[0];
                    String gString = rgbArray[1];
                    String bString = rgbArray[2];

                    int r = Integer.parseInt(rString);
                    int g = Integer.parseInt(gString);
                    int b = Integer.parseInt(bString);
                    relativeImage.setBackgroundColor(Color.rgb(r, g, b));
                }

            }
        }
    }

}
