/*
 * Runs an expandable settings list for one plate. getGroupView styles group positions 0 to 5:
 * positions 1 to 4 are on/off switches, and 0 and 5 show an arrow. Each child row shows the plate
 * image with 18 slot images, one of which can be picked, saved or reset. Replies come into
 * getResponse, which stores the plate's strings, decodes index 0 of other into childLockStatus and
 * index 2 into status, then calls notifyDataSetChanged so getGroupView redraws the switches from
 * those fields. Each write copies other, changes one character (index 0 for child lock, 1 for
 * reset, 2 for master, sleep and restore), passes it through Utilities.createCheckSumForNightHelp
 * and hands it to SettingsPresenter.sendWriteCmd, then schedules a read so a later getResponse can
 * refresh the rows. The constructor starts the first reads, and every child bind rebinds the
 * shared slot fields before drawing and wiring them.
 */
package zenbeno.in.letoilcontrol.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import zenbeno.in.letoilcontrol.BleApp;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.common.utils.dialogue.CustomDialogBuilder;
import zenbeno.in.letoilcontrol.model.PlateButton;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.ui.settings.SettingsActivity;
import zenbeno.in.letoilcontrol.ui.settings.SettingsPresenter;
import zenbeno.in.letoilcontrol.ui.settings.SettingsView;

import in.letoile.myletoile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves both as the list adapter and as the SettingsView its own SettingsPresenter reports to, so
 * presenter replies land in getResponse and getPreparedCommand on this instance. Almost all state
 * lives in fields shared by every row. The slot fields point at whichever child view was bound
 * last, and the status fields are read both by getGroupView and by the switch listeners.
 */
public class ExpandableOtherSettingsListAdapter extends BaseExpandableListAdapter implements SettingsView {
    private final Activity activity;
    private final DataInterface dataInterface;
    private final SettingsPresenter settingsPresenter;
    /**
     * Read only for the "mobileNo" preference. Each analytics bundle drops the first three
     * characters of that value, so a stored value shorter than three characters makes substring
     * throw.
     */
    private final SharedPreferencesManager sharM;
    /**
     * Holds a copy of other, written inside getResponse's posted runnable. The StringBuilder
     * locals named other1 in action and in the Reset handler shadow this field and never write it.
     */
    private String other1;
    /**
     * These hold the last reply strings from getResponse. A reply carrying null keeps the previous
     * config or output, but other is replaced every time, null included. output and other go to
     * prepareCommand, and other is the template that every write copies.
     */
    public String config, output, other;
    /**
     * Target of setBgColor. Like the slot fields, it is rebound by init on each getChildView, so
     * it refers to the last bound child view.
     */
    public RelativeLayout relativeImage;
    /**
     * Slot images 1 to 18, in the same numbering that setButtonPosition, plotButtonStatus and the
     * prepareCommand calls in actions use. Because init reassigns them on each child bind, a
     * listener that reads these fields acts on the most recently bound child view.
     */
    public ImageView buttonPos1, buttonPos2, buttonPos3, buttonPos4, buttonPos5, buttonPos6, buttonPos7, buttonPos8, buttonPos9, buttonPos10, buttonPos11, buttonPos12, buttonPos13, buttonPos14, buttonPos15, buttonPos16, buttonPos17, buttonPos18;
    public CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7, checkBox8, checkBox9, checkBox10, checkBox11, checkBox12, checkBox13, checkBox14, checkBox15, checkBox16, checkBox17, checkBox18;
    public Button btnSave, btnReset;
    /**
     * Rebuilt by preparePlate from plateDetail's icon position string on every child bind.
     */
    private ArrayList<PlateButton> plateButtons;
    /**
     * Set from index 0 of other in getResponse: '1' gives true, '0' gives false, and any other
     * character leaves it unchanged. getGroupView copies it into the row 1 switch each time that
     * row is drawn.
     */
    private boolean childLockStatus;
    /**
     * These three flags are rewritten from status whenever getGroupView draws rows 2, 3 and 4, and
     * by the matching switch listener just before a send. sendMasterOnOffCmd always takes all
     * three, so toggling one row resends the other two as they stood when last drawn or toggled.
     */
    private boolean masterOnOffStatus;
    private boolean sleepStatus;
    private boolean restoreStatus;
    /**
     * Numeric value of index 2 of other, set only by getResponse to 0, 1, 4, 5, 8, 9, 12 or 13. It
     * starts at 0, so before any reply rows 2 and 3 draw off and row 4 draws on.
     */
    private int status;
    /**
     * Replaced by every switch action. The dialog built from it is dismissed only from its
     * txtViewOk click.
     */
    private CustomDialogBuilder customDialogBuilder;
    /**
     * Set only through getPreparedCommand. It stays null until that callback runs, and Save does
     * nothing while it is null.
     */
    private String finalCommand;
    private final PlateDetail plateDetail;
    private Context _context;
    private List<String> _listDataHeader; // header titles

    // child data in format of header title, child title
    private HashMap<String, List<String>> _listDataChild;
    /**
     * Slot number from the last getResponse. preparePlate highlights this slot for every button it
     * walks, not each button's own position.
     */
    private int btnPosition;
    /**
     * Receives the decoded local plate image as its background in preparePlate.
     */
    private ImageView imageViewPlate;

    /**
     * The same SettingsActivity serves as the context and as the DataInterface. readCommands
     * creates Handlers with the no-argument constructor, so this must run on a thread with a
     * Looper, normally the main thread.
     */
    public ExpandableOtherSettingsListAdapter(PlateDetail plateDetail, SettingsActivity context,
                                              SettingsActivity dataInterface,
                                              ArrayList<String> listDataHeader,
                                              HashMap<String, List<String>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.plateDetail = plateDetail;
        this.activity = context;
        this.dataInterface = dataInterface;
        // The presenter gets this adapter as its view. It must exist before checkConnection and
        // readCommands, because both go through it.
        settingsPresenter = new SettingsPresenter(this, activity);
        // readCommands below does not wait on any outcome of this call; it only delays its first
        // write by one second.
        settingsPresenter.checkConnection(plateDetail.getMacId(),"");
        sharM = SharedPreferencesManager.getInstance(activity);
        // Starts the initial reads. The replies reach getResponse, and only getResponse fills
        // other, which every write and highlight depends on.
        readCommands();
    }

    @Override
    public int getGroupCount() {
        Log.d("size", "" + _listDataHeader.size());
        return this._listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child list is looked up by header title, so every entry of _listDataHeader needs a
        // key in _listDataChild. A missing key makes get return null, and size then throws a
        // NullPointerException.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The position doubles as the id, which is consistent with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the position within the group is returned, so child ids repeat across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // A fresh holder is built on every call, but when convertView is recycled it is discarded
        // and the one stored in the view's tag is used instead.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the layout attributes on the row's root element are not applied
            // when it is inflated.
            convertView = inflater.inflate(R.layout.list_item_nighthelp, null);

            holder.view = convertView.findViewById(R.id.view);
            holder.arrow = convertView.findViewById(R.id.listItemDownArrow);
            holder.switchChildLock = convertView.findViewById(R.id.childLockSwitch);

            holder.listItemName = convertView.findViewById(R.id.listItemName);
            holder.textListNumber = convertView.findViewById(R.id.textListNumber);
            holder.listItemInfo = convertView.findViewById(R.id.listItemInfo);
            // Storing the holder as the tag lets recycled rows skip the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are styled by position alone. Positions 0 and 5 show the arrow and hide the switch,
        // and 1 to 4 show the switch. A recycled row keeps any switch listener from its old
        // position, but on rows 0 and 5 that switch is invisible.
        if (groupPosition == 0) {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.switchChildLock.setVisibility(View.INVISIBLE);
            holder.listItemName.setText("Night Help");
            holder.listItemInfo.setText(activity.getResources().getString(R.string.night_help_txt));
            // The row numbers shown to the user are one-based.
            holder.textListNumber.setText("" + (groupPosition + 1));

        } else if (groupPosition == 1) {
            holder.arrow.setVisibility(View.INVISIBLE);
            holder.switchChildLock.setVisibility(View.VISIBLE);
            // setChecked runs before action attaches the new listener, so on a recycled row the
            // old listener fires. Its isPressed check keeps this change made from code from
            // sending anything.
            if (childLockStatus) holder.switchChildLock.setChecked(true);
            else holder.switchChildLock.setChecked(false);
            holder.listItemInfo.setText(activity.getResources().getString(R.string.child_lock_txt));
            holder.listItemName.setText("Child Lock");
            holder.textListNumber.setText("" + (groupPosition + 1));
            convertView.setClickable(false);
            // action is attached on every draw and replaces the switch listener, so the handler
            // always closes over the current holder.
            action(groupPosition, holder);
            Log.d("GroupPosition", "" + groupPosition);

        } else if (groupPosition == 2) {
            holder.arrow.setVisibility(View.INVISIBLE);
            holder.switchChildLock.setVisibility(View.VISIBLE);
            holder.listItemName.setText("Master");
            holder.listItemInfo.setText(activity.getResources().getString(R.string.master_txt));
            // Master is on for the statuses with bit 1 set. For example, index 2 'd' decodes to
            // 13, which is in this set, so the switch is checked and masterOnOffStatus becomes
            // true.
            if (status == 1 || status == 5 || status == 9 || status == 13) {
                holder.switchChildLock.setChecked(true);
                masterOnOffStatus = true;
            } else {
                holder.switchChildLock.setChecked(false);
                masterOnOffStatus = false;
            }
            holder.textListNumber.setText("" + (groupPosition + 1));
            convertView.setClickable(false);
            action(groupPosition, holder);
            Log.d("GroupPosition", "" + groupPosition);
        } else if (groupPosition == 3) {
            holder.arrow.setVisibility(View.INVISIBLE);
            holder.switchChildLock.setVisibility(View.VISIBLE);
            holder.listItemName.setText("Sleep");
            holder.listItemInfo.setText(activity.getResources().getString(R.string.sleep_txt));
            // Sleep uses bit 4: 4, 5, 12 and 13. With status 9 the switch draws off and
            // sleepStatus becomes false.
            if (status == 4 || status == 5 || status == 12 || status == 13) {
                holder.switchChildLock.setChecked(true);
                sleepStatus = true;
            } else {
                holder.switchChildLock.setChecked(false);
                sleepStatus = false;
            }

            convertView.setClickable(false);
            action(groupPosition, holder);
            Log.d("GroupPosition", "" + groupPosition);
            holder.textListNumber.setText("" + (groupPosition + 1));
        } else if (groupPosition == 4) {
            holder.arrow.setVisibility(View.INVISIBLE);
            holder.switchChildLock.setVisibility(View.VISIBLE);
            holder.listItemName.setText("Restore");
            holder.listItemInfo.setText(activity.getResources().getString(R.string.restore_txt));
            // Restore is on when bit 8 is clear: 0, 1, 4 and 5. The starting status of 0 therefore
            // shows restore on.
            if (status == 0 || status == 1 || status == 4 || status == 5) {
                holder.switchChildLock.setChecked(true);
                restoreStatus = true;
            } else {
                holder.switchChildLock.setChecked(false);
                restoreStatus = false;
            }

            convertView.setClickable(false);
            action(groupPosition, holder);
            Log.d("GroupPosition", "" + groupPosition);
            holder.textListNumber.setText("" + (groupPosition + 1));
        } else if (groupPosition == 5) {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.switchChildLock.setVisibility(View.INVISIBLE);
            holder.listItemName.setText("Share Access");
            holder.listItemInfo.setText(activity.getResources().getString(R.string.share_access_txt));
            holder.textListNumber.setText("" + (groupPosition + 1));
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows are recycled like group rows but keep no holder, so init looks up every view
        // again on each call.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_nighthelp_plate, null);
        }

        // The order matters. init must rebind the shared fields before preparePlate, setBgColor
        // and actions use them. Because those fields are shared, later highlights and click
        // handlers act on the most recently bound child view.
        init(convertView);
        preparePlate();
        setBgColor();
        actions();
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child clicks. The slot images also carry their own
        // click listeners, set in actions.
        return true;
    }

    /**
     * Points every shared view field at the given child view. The listeners set in actions read
     * these fields at click time, not captured locals, so after another bind they act on the newer
     * views.
     */
    public void init(View convertView) {
        relativeImage = convertView.findViewById(R.id.relativeImage);
        buttonPos1 = convertView.findViewById(R.id.imgPosition1);
        buttonPos2 = convertView.findViewById(R.id.imgPosition2);
        buttonPos3 = convertView.findViewById(R.id.imgPosition3);
        buttonPos4 = convertView.findViewById(R.id.imgPosition4);
        buttonPos5 = convertView.findViewById(R.id.imgPosition5);
        buttonPos6 = convertView.findViewById(R.id.imgPosition6);
        buttonPos7 = convertView.findViewById(R.id.imgPosition7);
        buttonPos8 = convertView.findViewById(R.id.imgPosition8);
        buttonPos9 = convertView.findViewById(R.id.imgPosition9);
        buttonPos10 = convertView.findViewById(R.id.imgPosition10);
        buttonPos11 = convertView.findViewById(R.id.imgPosition11);
        buttonPos12 = convertView.findViewById(R.id.imgPosition12);
        buttonPos13 = convertView.findViewById(R.id.imgPosition13);
        buttonPos14 = convertView.findViewById(R.id.imgPosition14);
        buttonPos15 = convertView.findViewById(R.id.imgPosition15);
        buttonPos16 = convertView.findViewById(R.id.imgPosition16);
        buttonPos17 = convertView.findViewById(R.id.imgPosition17);
        buttonPos18 = convertView.findViewById(R.id.imgPosition18);

        btnSave = convertView.findViewById(R.id.buttonSave);
        btnReset = convertView.findViewById(R.id.buttonReset);

        checkBox1 = convertView.findViewById(R.id.checkBox1);
        checkBox2 = convertView.findViewById(R.id.checkBox2);
        checkBox3 = convertView.findViewById(R.id.checkBox3);
        checkBox4 = convertView.findViewById(R.id.checkBox4);
        checkBox5 = convertView.findViewById(R.id.checkBox5);
        checkBox6 = convertView.findViewById(R.id.checkBox6);
        checkBox7 = convertView.findViewById(R.id.checkBox7);
        checkBox8 = convertView.findViewById(R.id.checkBox8);
        checkBox9 = convertView.findViewById(R.id.checkBox9);
        checkBox10 = convertView.findViewById(R.id.checkBox10);
        checkBox11 = convertView.findViewById(R.id.checkBox11);
        checkBox12 = convertView.findViewById(R.id.checkBox12);
        checkBox13 = convertView.findViewById(R.id.checkBox13);
        checkBox14 = convertView.findViewById(R.id.checkBox14);
        checkBox15 = convertView.findViewById(R.id.checkBox15);
        checkBox16 = convertView.findViewById(R.id.checkBox16);
        checkBox17 = convertView.findViewById(R.id.checkBox17);
        checkBox18 = convertView.findViewById(R.id.checkBox18);
        imageViewPlate = convertView.findViewById(R.id.imageViewPlate);
    }

    private void preparePlate(){

        // getLocalImagePath must not return null, because the File constructor throws on a null
        // path.
        File localImage = new File(plateDetail.getLocalImagePath());

        // If no file exists, the plate image keeps whatever background it already had. The bitmap
        // is decoded again on every child bind.
        if (localImage.exists()){
            Bitmap bitmap = BitmapFactory.decodeFile(localImage.getAbsolutePath());
            Drawable d = new BitmapDrawable(activity.getResources(), bitmap);
            imageViewPlate.setBackground(d);
        }

        // Utilities.seperateImages turns the icon position string into the button list this loop
        // walks, so the string alone decides which names and positions appear.
        plateButtons = Utilities.seperateImages(plateDetail.getIconPositionString());

        // Every pass highlights the btnPosition field rather than the button's own position, and
        // plotButtonStatus clears all slots first. After the loop, at most the slot named by the
        // last reply is highlighted. An empty list skips the loop and leaves the highlights as
        // they were.
        for(PlateButton button : plateButtons){
            setButtonPosition(button);
            plotButtonStatus('1', btnPosition);
        }
    }

    /**
     * Turns a button's file name into a tag and, for names starting "01", an image. For example,
     * "01-07.png" gives the tag "01-07" and the drawable img_0107. Names not starting "01" still
     * get their tag but no image, and the slot click handlers later ignore them.
     */
    public void setButtonPosition(PlateButton button){
        String stringButtonName = button.getName().replace(".png","");
        stringButtonName = stringButtonName.trim();
        // substring needs at least two characters, and it runs before the "Empty" test, so a
        // shorter name throws here.
        String name = stringButtonName.substring(0,2);
        // An empty slot keeps its previous image and tag.
        if (stringButtonName.equals("Empty")) return;
        // A position outside 1 to 18 matches no case and changes nothing.
        switch (button.getPosition()){
            case 1 :
                // The name test guards only the image; the setTag on the next statement always
                // runs, whatever the prefix.
                if (name.equals("01"))
                buttonPos1.setImageDrawable(setImageOnPlate(stringButtonName));
                buttonPos1.setTag(stringButtonName);
                break;
            case 2 :
                if (name.equals("01"))
                buttonPos2.setImageDrawable(setImageOnPlate(stringButtonName));
                buttonPos2.setTag(stringButtonName);
                break;
            case 3 :
                if (name.equals("01"))
                buttonPos3.setImageDrawable(setImageOnPlate(stringButtonName));
                buttonPos3.setTag(stringButtonName);
                break;
            case 4 :
                if (name.equals("01"))
                buttonPos4.setImageDrawable(setImageOnPlate(stringButtonName));
                buttonPos4.setTag(stringButtonName);
                break;
            case 5 :
                if (name.equals("01"))
                buttonPos5.setImageDrawable(setImageOnPlate(stringButtonName));
                buttonPos5.setTag(stringButtonName);
                break;
            case 6 :
                if (name.equals("01"))
                buttonPos6.setImageDrawable(setImageOnPlate(stringButtonName));
                Log.d("button76", stringButtonName);
                buttonPos6.setTag(stringButtonName);
                break;
            case 7 :
                if (name.equals("01"))
                buttonPos7.setImageDrawable(setImageOnPlate(stringButtonName));
                Log.d("button7", stringButtonName);
                buttonPos7.setTag(stringButtonName);
                break;
            case 8 :
                if (name.equals("01"))
                buttonPos8.setImageDrawable(setImageOnPlate(stringButtonName));
                Log.d("button78", stringButtonName);
                buttonPos8.setTag(stringButtonName);
                break;
            case 9 :
                if (name.equals("01"))
                buttonPos9.setImageDrawable(setImageOnPlate(stringButtonName));
                buttonPos9.setTag(stringButtonName);
                break;
            case 10 :
                if (name.equals("01"))
                buttonPos10.setImageDrawable(setImageOnPlate(stringButtonName));
                buttonPos10.setTag(stringButtonName);
                break;
            case 11 :
                if (name.equals("01"))
                buttonPos11.setImageDrawable(setImageOnPlate(stringButtonName));
                buttonPos11.setTag(stringButtonName);
                break;
            case 12 :
                if (name.equals("01"))
                buttonPos12.setImageDrawable(setImageOnPlate(stringButtonName));
                buttonPos12.setTag(stringButtonName);
                break;
            case 13 :
                if (name.equals("01"))
                buttonPos13.setImageDrawable(setImageOnPlate(stringButtonName));
                buttonPos13.setTag(stringButtonName);
                break;
            case 14 :
                if (name.equals("01"))
                buttonPos14.setImageDrawable(setImageOnPlate(stringButtonName));
                buttonPos14.setTag(stringButtonName);
                break;
            case 15 :
                if (name.equals("01"))
                buttonPos15.setImageDrawable(setImageOnPlate(stringButtonName));
                buttonPos15.setTag(stringButtonName);
                break;
            case 16 :
                if (name.equals("01"))
                buttonPos16.setImageDrawable(setImageOnPlate(stringButtonName));
                buttonPos16.setTag(stringButtonName);
                break;
            case 17 :
                if (name.equals("01"))
                buttonPos17.setImageDrawable(setImageOnPlate(stringButtonName));
                buttonPos17.setTag(stringButtonName);
                break;
            case 18 :
                if (name.equals("01"))
                buttonPos18.setImageDrawable(setImageOnPlate(stringButtonName));
                buttonPos18.setTag(stringButtonName);
                break;
        }
    }

    /**
     * Looks up the drawable by name at run time, so "01-07" becomes "drawable/img_0107". If no
     * such resource exists, getIdentifier returns 0 and getDrawable then throws
     * Resources.NotFoundException.
     */
    private Drawable setImageOnPlate(String fileName){
        String path = "drawable/img_"+fileName.replace("-","");
        int resourceId = activity.getResources().getIdentifier(path,null,activity.getPackageName());
        return activity.getResources().getDrawable(resourceId);
    }

    /**
     * Caches the views of one group row so that recycled rows can be restyled without further
     * lookups.
     */
    private class ViewHolder {
        private View view;
        public ImageView arrow;
        public Switch switchChildLock;
        public TextView listItemName, textListNumber, listItemInfo;
    }

    /**
     * Wires the switch for rows 1 to 4; any other position attaches nothing. Each listener acts
     * only while isPressed is true, so checks set from code by getGroupView never send a command.
     * The work goes through runOnUiThread, which runs at once when already on the main thread, as
     * it is when called from getGroupView.
     */
    private void action(final int flatPosition, final ViewHolder holder) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (flatPosition == 1) {

                    holder.switchChildLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if (isChecked) {


                                // Without a reply in other there is no template to edit. The
                                // switch then moves but nothing is sent, and the next redraw
                                // resets it from childLockStatus.
                                if (other != null) {

                                    Log.d("GroupPosition1111", "" + flatPosition);
                                    if (holder.switchChildLock.isPressed()) {
                                        Log.d("GroupPosition1111", "" + flatPosition);
                                        StringBuilder other1 = new StringBuilder(other);
                                        // Index 0 carries child lock: '1' here and '0' in the off
                                        // branch. For example, an other starting "0" is sent
                                        // starting "1", with every later character unchanged.
                                        other1.setCharAt(0, '1');
                                        // The edited string goes through
                                        // Utilities.createCheckSumForNightHelp before it is
                                        // written.
                                        String on = Utilities.createCheckSumForNightHelp(other1.toString());
                                        settingsPresenter.sendWriteCmd(on, plateDetail.getMacId());
                                        Bundle bundle = new Bundle();
                                        bundle.putString("plate_id", plateDetail.getPlateId().toString());
                                        bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                                        BleApp.mFirebaseAnalytics.logEvent("child_lock_on", bundle);
                                        // The reread is posted after 1000 ms, and readAllCommands
                                        // adds its own 3000 ms, so the read goes out about 4000 ms
                                        // after the toggle.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                readAllCommands();
                                            }
                                        }, 1000);
                                        // The dialog is shown before any reply arrives, so it
                                        // confirms only the tap, not that the plate took the
                                        // change.
                                        customDialogBuilder = new CustomDialogBuilder(activity, activity.getResources().getString(R.string.child_lock_status), "");
                                        final Dialog dialogChildlock = customDialogBuilder.createDialog();
                                        dialogChildlock.show();
                                        // The listener is set after show. Only txtViewOk dismisses
                                        // the dialog; any other id is ignored.
                                        customDialogBuilder.setListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                switch (view.getId()) {
                                                    case R.id.txtViewOk:
                                                        dialogChildlock.dismiss();
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        });

                                        Log.wtf("isPressed", "isPressed");
                                    }
                                }
                            } else {

                                // The same two conditions as the on branch, combined into one
                                // test.
                                if (other != null && holder.switchChildLock.isPressed()) {
                                    Log.d("GroupPosition222", "" + flatPosition);
                                    StringBuilder other1 = new StringBuilder(other);
                                    other1.setCharAt(0, '0');
                                    String off = Utilities.createCheckSumForNightHelp(other1.toString());
                                    settingsPresenter.sendWriteCmd(off, plateDetail.getMacId());
                                    Log.wtf("isPressed", "isPressedFalse");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                                    BleApp.mFirebaseAnalytics.logEvent("child_lock_off", bundle);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            readAllCommands();
                                        }
                                    }, 1000);
                                    customDialogBuilder = new CustomDialogBuilder(activity, activity.getResources().getString(R.string.child_lock_status), "");
                                    final Dialog dialogChildlock = customDialogBuilder.createDialog();
                                    dialogChildlock.show();
                                    customDialogBuilder.setListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            switch (view.getId()) {
                                                case R.id.txtViewOk:
                                                    dialogChildlock.dismiss();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                }

                            }
                        }
                    });
                } else if (flatPosition == 2) {
                    holder.switchChildLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // Master, sleep and restore all rewrite index 2, so the flag is
                            // updated first and sendMasterOnOffCmd combines it with the other two.
                            // For example, with sleep off and restore on, turning master on sends
                            // the digit "1".
                            if (isChecked) {

                                Log.d("GroupPosition1111", "" + flatPosition);
                                if (holder.switchChildLock.isPressed()) {
                                    Log.d("GroupPosition1111", "" + flatPosition);
                                    masterOnOffStatus = true;
                                    Log.d("StatusAll", masterOnOffStatus + "-" + sleepStatus + "-" + restoreStatus);
                                    sendMasterOnOffCmd(masterOnOffStatus, sleepStatus, restoreStatus);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                                    BleApp.mFirebaseAnalytics.logEvent("master_on", bundle);
                                    // Unlike child lock, this reread is scheduled directly, 3000
                                    // ms out. sendMasterOnOffCmd has already posted its own after
                                    // 1000 + 3000 ms, so two reads go out, near 3 s and near 4 s.
                                    // The sleep and restore handlers do the same.
                                    readAllCommands();
                                    customDialogBuilder = new CustomDialogBuilder(activity, activity.getResources().getString(R.string.master_status), "");
                                    final Dialog dialogChildlock = customDialogBuilder.createDialog();
                                    dialogChildlock.show();
                                    customDialogBuilder.setListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            switch (view.getId()) {
                                                case R.id.txtViewOk:
                                                    dialogChildlock.dismiss();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                }
                            } else {

                                if (holder.switchChildLock.isPressed()) {

                                    Log.d("GroupPosition222", "" + flatPosition);

                                    // The flag is updated before the send so the new digit follows
                                    // the switch. If the plate's reply disagrees, the next draw of
                                    // row 2 overwrites it from status.
                                    masterOnOffStatus = false;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                                    BleApp.mFirebaseAnalytics.logEvent("master_off", bundle);
                                    Log.d("StatusAll", masterOnOffStatus + "-" + sleepStatus + "-" + restoreStatus);
                                    sendMasterOnOffCmd(masterOnOffStatus, sleepStatus, restoreStatus);
                                    readAllCommands();

                                    customDialogBuilder = new CustomDialogBuilder(activity, activity.getResources().getString(R.string.master_status), "");
                                    final Dialog dialogChildlock = customDialogBuilder.createDialog();
                                    dialogChildlock.show();
                                    customDialogBuilder.setListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            switch (view.getId()) {
                                                case R.id.txtViewOk:
                                                    dialogChildlock.dismiss();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });

                                }
                            }
                        }
                    });
                } else if (flatPosition == 3) {
                    holder.switchChildLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if (isChecked) {

                                Log.d("GroupPosition1111", "" + flatPosition);
                                if (holder.switchChildLock.isPressed()) {
                                    Log.d("GroupPosition1111", "" + flatPosition);
                                    // For example, with master on and restore off, turning sleep
                                    // on sends "d", which getResponse decodes back to status 13.
                                    sleepStatus = true;
                                    Log.d("StatusAll", masterOnOffStatus + "-" + sleepStatus + "-" + restoreStatus);
                                    sendMasterOnOffCmd(masterOnOffStatus, sleepStatus, restoreStatus);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                                    BleApp.mFirebaseAnalytics.logEvent("sleep_on", bundle);
                                    readAllCommands();
                                    customDialogBuilder = new CustomDialogBuilder(activity, activity.getResources().getString(R.string.sleep_status), "");
                                    final Dialog dialogChildlock = customDialogBuilder.createDialog();
                                    dialogChildlock.show();
                                    customDialogBuilder.setListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            switch (view.getId()) {
                                                case R.id.txtViewOk:
                                                    dialogChildlock.dismiss();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                }

                            } else {
                                if (holder.switchChildLock.isPressed()) {
                                    Log.d("GroupPosition222", "" + flatPosition);

                                    // For example, with master on and restore off, turning sleep
                                    // off sends "9", status 9.
                                    sleepStatus = false;
                                    Log.d("StatusAll", masterOnOffStatus + "-" + sleepStatus + "-" + restoreStatus);
                                    sendMasterOnOffCmd(masterOnOffStatus, sleepStatus, restoreStatus);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                                    BleApp.mFirebaseAnalytics.logEvent("sleep_off", bundle);
                                    readAllCommands();
                                    customDialogBuilder = new CustomDialogBuilder(activity, activity.getResources().getString(R.string.sleep_status), "");
                                    final Dialog dialogChildlock = customDialogBuilder.createDialog();
                                    dialogChildlock.show();
                                    customDialogBuilder.setListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            switch (view.getId()) {
                                                case R.id.txtViewOk:
                                                    dialogChildlock.dismiss();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else if (flatPosition == 4) {
                    holder.switchChildLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if (isChecked) {

                                Log.d("GroupPosition1111", "" + flatPosition);
                                if (holder.switchChildLock.isPressed()) {
                                    Log.d("GroupPosition1111", "" + flatPosition);
                                    // Restore on clears bit 8. For example, with master off and
                                    // sleep off, turning restore on sends "0".
                                    restoreStatus = true;
                                    Log.d("StatusAll", masterOnOffStatus + "-" + sleepStatus + "-" + restoreStatus);
                                    sendMasterOnOffCmd(masterOnOffStatus, sleepStatus, restoreStatus);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                                    BleApp.mFirebaseAnalytics.logEvent("restore_on", bundle);
                                    readAllCommands();

                                    customDialogBuilder = new CustomDialogBuilder(activity, activity.getResources().getString(R.string.restore_status), "");
                                    final Dialog dialogChildlock = customDialogBuilder.createDialog();
                                    dialogChildlock.show();
                                    customDialogBuilder.setListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            switch (view.getId()) {
                                                case R.id.txtViewOk:
                                                    dialogChildlock.dismiss();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                }
                            } else {

                                if (holder.switchChildLock.isPressed()) {
                                    Log.d("GroupPosition222", "" + flatPosition);
                                    // For example, with master and sleep both on, turning restore
                                    // off sends "d", status 13.
                                    restoreStatus = false;
                                    Log.d("StatusAll", masterOnOffStatus + "-" + sleepStatus + "-" + restoreStatus);
                                    sendMasterOnOffCmd(masterOnOffStatus, sleepStatus, restoreStatus);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                                    BleApp.mFirebaseAnalytics.logEvent("restore_off", bundle);
                                    readAllCommands();
                                    customDialogBuilder = new CustomDialogBuilder(activity, activity.getResources().getString(R.string.restore_status), "");
                                    final Dialog dialogChildlock = customDialogBuilder.createDialog();
                                    dialogChildlock.show();
                                    customDialogBuilder.setListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            switch (view.getId()) {
                                                case R.id.txtViewOk:
                                                    dialogChildlock.dismiss();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * SettingsView callback that carries the plate's reply. It stores the strings, decodes other
     * through runnables posted to the main thread, and always ends by calling
     * dataInterface.dataLoadedSuccesfully, even when other is null and nothing is decoded.
     */
    @Override
    public void getResponse(String config, String output, final String other, int btnPosition) {
        Log.d("dataagetResponse123", output+ "--"+other + "--" + config);
        // A null config or output keeps the previous value, but other and btnPosition below are
        // overwritten every time.
        if (config!=null)
        this.config = config;
        if(output!=null)
        this.output = output;
        this.other = other;
        this.btnPosition = btnPosition;

        if (other != null) {
            // Index 0 drives childLockStatus; any character other than '0' or '1' leaves it
            // unchanged. other must not be empty here, or substring throws.
            if (other.substring(0, 1).equals("1")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        childLockStatus = true;
                        notifyDataSetChanged();
                    }
                });
            }
            if (other.substring(0, 1).equals("0")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        childLockStatus = false;
                        notifyDataSetChanged();
                    }
                });
            }

            // This decode needs other to have at least three characters for substring(2, 3).
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    other1 = other;
                    // toLowerCase lets 'C' and 'D' decode the same as 'c' and 'd'.
                    String statusDigit = other1.substring(2, 3).toLowerCase();
                    int value;
                    // The decode has two steps: the digit maps to an index from 0 to 7, then the
                    // index maps to status, which is the digit's hexadecimal value. For example,
                    // "c" gives index 6 and status 12. Any digit outside 0, 1, 4, 5, 8, 9, c and d
                    // reaches -1 and the default case, leaving status unchanged.
                    switch (statusDigit) {
                        case "0":
                            value = 0;
                            break;
                        case "1":
                            value = 1;
                            break;
                        case "4":
                            value = 2;
                            break;
                        case "5":
                            value = 3;
                            break;
                        case "8":
                            value = 4;
                            break;
                        case "9":
                            value = 5;
                            break;
                        case "c":
                            value = 6;
                            break;
                        case "d":
                            value = 7;
                            break;
                        default:
                            value = -1;
                            break;
                    }
                    switch (value) {
                        case 0: {
                            //0000
                            status = 0;
                            break;
                        }
                        case 1: {
                            //0001
                            status = 1;
                            break;
                        }
                        case 2: {
                            //0100
                            status = 4;
                            break;
                        }
                        case 3: {
                            //0101
                            status = 5;
                            break;
                        }
                        case 4: {
                            //1000
                            status = 8;
                            break;
                        }
                        case 5: {
                            //1001
                            status = 9;
                            break;
                        }
                        case 6: {
                            //1100
                            status = 12;
                            break;
                        }
                        case 7: {
                            //1101
                            status = 13;
                            break;
                        }
                        default:
                            break;
                    }
                    // Redraws the groups so getGroupView copies status into the three switches and
                    // their flags.
                    notifyDataSetChanged();
                }
            });
        }

        // This call is not inside the posted runnables. When getResponse runs off the main thread,
        // it can fire before those updates have been applied.
        dataInterface.dataLoadedSuccesfully();
    }

    @Override
    public void getPreparedCommand(String finalCommand) {
        this.finalCommand = finalCommand;
    }

    /**
     * Clears every slot, then paints img_sun behind the slot at position, but only when other
     * exists and its index 1 is not '0'. data must be a digit character, or parseInt throws
     * NumberFormatException. A '0' paints the slot transparent instead, while preparePlate always
     * passes '1'.
     */
    public void plotButtonStatus(char data, int position) {
        // The clear runs directly, while the highlight below is posted through runOnUiThread, so
        // the highlight is applied after the clear in either case.
        setTransparentBackgroundForButtons();
        if (other != null) {
            // Reset writes '0' at index 1, and with that value no slot is highlighted.
            if (!other.substring(1, 2).equals("0")) {
                final int flag = Integer.parseInt("" + data);
                // A position outside 1 to 18 leaves every slot cleared.
                switch (position) {
                    case 1:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    buttonPos1.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                                } else {
                                    buttonPos1.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                                }
                            }
                        });
                        break;
                    case 2:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    buttonPos2.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                                } else {
                                    buttonPos2.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                                }
                            }
                        });
                        break;
                    case 3:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    buttonPos3.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                                } else {
                                    buttonPos3.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                                }

                            }
                        });
                        break;
                    case 4:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    buttonPos4.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                                } else {
                                    buttonPos4.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                                }
                            }
                        });
                        break;
                    case 5:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    buttonPos5.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                                } else {
                                    buttonPos5.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                                }
                            }
                        });
                        break;
                    case 6:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    buttonPos6.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                                } else {
                                    buttonPos6.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                                }
                            }
                        });
                        break;
                    case 7:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    buttonPos7.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                                } else {
                                    buttonPos7.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                                }
                            }
                        });
                        break;
                    case 8:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    buttonPos8.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                                } else {
                                    buttonPos8.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                                }
                            }
                        });
                        break;
                    case 9:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    buttonPos9.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                                } else {
                                    buttonPos9.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                                }
                            }
                        });
                        break;
                    case 10:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    buttonPos10.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                                } else {
                                    buttonPos10.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                                }
                            }
                        });
                        break;
                    case 11:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    buttonPos11.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                                } else {
                                    buttonPos11.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                                }
                            }
                        });
                        break;
                    case 12:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    buttonPos12.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                                } else {
                                    buttonPos12.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                                }

                            }
                        });
                        break;
                    case 13:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    buttonPos13.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                                } else {
                                    buttonPos13.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                                }
                            }
                        });
                        break;
                    case 14:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    buttonPos14.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                                } else {
                                    buttonPos14.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                                }
                            }
                        });
                        break;
                    case 15:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    buttonPos15.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                                } else {
                                    buttonPos15.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                                }
                            }
                        });
                        break;
                    case 16:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    buttonPos16.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                                } else {
                                    buttonPos16.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                                }
                            }
                        });
                        break;
                    case 17:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    buttonPos17.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                                } else {
                                    buttonPos17.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                                }
                            }
                        });
                        break;
                    case 18:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag == 0) {
                                    buttonPos18.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                                } else {
                                    buttonPos18.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                                }
                            }
                        });
                        break;
                }
            } else {
                setTransparentBackgroundForButtons();
            }
        } else {
            setTransparentBackgroundForButtons();
        }
    }

    /**
     * Attaches one click listener to each of the 18 slots, plus Save and Reset. It runs on every
     * child bind and replaces the previous listeners on the same views.
     */
    private void actions() {

        buttonPos1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only slots whose tag starts "01" react; untagged slots and other names ignore
                // the tap. The slot is highlighted locally even when the MAC id is empty and no
                // command is prepared.
                if (buttonPos1.getTag()!=null && buttonPos1.getTag().toString().substring(0,2).equals("01")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        // Each slot passes its own number, 1 to 18, which matches the numbering
                        // used by plotButtonStatus and setButtonPosition.
                        settingsPresenter.prepareCommand(1, plateDetail.getMacId(), output, other);
                    }
                    setTransparentBackgroundForButtons();
                    Log.d("id", buttonPos1.getId() + "-" + buttonPos1.getTag());
                    buttonPos1.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                }
            }
        });
        // Slots 2 to 18 repeat slot 1's handler with their own number, so a change to the tag test
        // or the highlight has to be made in all eighteen.
        buttonPos2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonPos2.getTag()!=null && buttonPos2.getTag().toString().substring(0,2).equals("01")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        settingsPresenter.prepareCommand(2, plateDetail.getMacId(), output, other);
                    }
                    setTransparentBackgroundForButtons();
                    buttonPos2.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                }
            }

        });
        buttonPos3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonPos3.getTag()!=null && buttonPos3.getTag().toString().substring(0,2).equals("01")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        settingsPresenter.prepareCommand(3, plateDetail.getMacId(), output, other);
                    }
                    setTransparentBackgroundForButtons();
                    buttonPos3.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));

                }
            }
        });
        buttonPos4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonPos4.getTag()!=null && buttonPos4.getTag().toString().substring(0,2).equals("01")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        settingsPresenter.prepareCommand(4, plateDetail.getMacId(), output, other);
                    }
                    setTransparentBackgroundForButtons();
                    Log.d("id", buttonPos4.getId() + "-" + buttonPos4.getTag());
                    buttonPos4.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));

                }
            }

        });
        buttonPos5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonPos5.getTag()!=null && buttonPos5.getTag().toString().substring(0,2).equals("01")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        settingsPresenter.prepareCommand(5, plateDetail.getMacId(), output, other);
                    }
                    setTransparentBackgroundForButtons();
                    buttonPos5.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));

                }
            }
        });
        buttonPos6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonPos6.getTag()!=null && buttonPos6.getTag().toString().substring(0,2).equals("01")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        settingsPresenter.prepareCommand(6, plateDetail.getMacId(), output, other);
                    }
                    setTransparentBackgroundForButtons();
                    buttonPos6.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                }
            }
        });
        buttonPos7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonPos7.getTag()!=null && buttonPos7.getTag().toString().substring(0,2).equals("01")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        settingsPresenter.prepareCommand(7, plateDetail.getMacId(), output, other);
                    }
                    setTransparentBackgroundForButtons();
                    buttonPos7.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));

                }
            }
        });
        buttonPos8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonPos8.getTag()!=null && buttonPos8.getTag().toString().substring(0,2).equals("01")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        settingsPresenter.prepareCommand(8, plateDetail.getMacId(), output, other);
                    }
                    setTransparentBackgroundForButtons();
                    buttonPos8.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));
                }
            }
        });
        buttonPos9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonPos9.getTag()!=null && buttonPos9.getTag().toString().substring(0,2).equals("01")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        settingsPresenter.prepareCommand(9, plateDetail.getMacId(), output, other);
                    }
                    setTransparentBackgroundForButtons();
                    buttonPos9.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));

                }
            }
        });
        buttonPos10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonPos10.getTag()!=null && buttonPos10.getTag().toString().substring(0,2).equals("01")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        settingsPresenter.prepareCommand(10, plateDetail.getMacId(), output, other);
                    }
                    setTransparentBackgroundForButtons();
                    buttonPos10.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));

                }
            }
        });
        buttonPos11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonPos11.getTag()!=null && buttonPos11.getTag().toString().substring(0,2).equals("01")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        settingsPresenter.prepareCommand(11, plateDetail.getMacId(), output, other);
                    }
                    setTransparentBackgroundForButtons();
                    buttonPos11.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));

                }
            }
        });
        buttonPos12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonPos12.getTag()!=null && buttonPos12.getTag().toString().substring(0,2).equals("01")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        settingsPresenter.prepareCommand(12, plateDetail.getMacId(), output, other);
                    }
                    setTransparentBackgroundForButtons();
                    buttonPos12.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));

                }
            }
        });
        buttonPos13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonPos13.getTag()!=null && buttonPos13.getTag().toString().substring(0,2).equals("01")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        settingsPresenter.prepareCommand(13, plateDetail.getMacId(), output, other);
                    }
                    setTransparentBackgroundForButtons();
                    buttonPos13.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));

                }
            }
        });
        buttonPos14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonPos14.getTag()!=null && buttonPos14.getTag().toString().substring(0,2).equals("01")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        settingsPresenter.prepareCommand(14, plateDetail.getMacId(), output, other);
                    }
                    setTransparentBackgroundForButtons();
                    buttonPos14.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));

                }
            }
        });
        buttonPos15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonPos15.getTag()!=null && buttonPos15.getTag().toString().substring(0,2).equals("01")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        settingsPresenter.prepareCommand(15, plateDetail.getMacId(), output, other);
                    }
                    setTransparentBackgroundForButtons();
                    buttonPos15.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));

                }
            }
        });
        buttonPos16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonPos16.getTag()!=null && buttonPos16.getTag().toString().substring(0,2).equals("01")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        settingsPresenter.prepareCommand(16, plateDetail.getMacId(), output, other);
                    }
                    setTransparentBackgroundForButtons();
                    buttonPos16.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));

                }
            }
        });
        buttonPos17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonPos17.getTag()!=null && buttonPos17.getTag().toString().substring(0,2).equals("01")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        settingsPresenter.prepareCommand(17, plateDetail.getMacId(), output, other);
                    }
                    setTransparentBackgroundForButtons();
                    buttonPos17.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));

                }
            }
        });
        buttonPos18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonPos18.getTag()!=null && buttonPos18.getTag().toString().substring(0,2).equals("01")) {
                    if (!plateDetail.getMacId().isEmpty()) {
                        settingsPresenter.prepareCommand(18, plateDetail.getMacId(), output, other);
                    }
                    setTransparentBackgroundForButtons();
                    buttonPos18.setBackground(activity.getResources().getDrawable(R.drawable.img_sun));

                }

            }
        });

        // Save writes the command prepared for the last tapped slot, while Reset below clears the
        // slot choice by editing other instead.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both a MAC id and a prepared command are required. Otherwise Save does nothing
                // at all, including the toast.
                if (!plateDetail.getMacId().isEmpty() && finalCommand != null) {
                    // Sends finalCommand as last stored by getPreparedCommand; nothing before a
                    // slot is tapped. The toast shows right after the call and does not wait for
                    // any reply from the plate.
                    settingsPresenter.sendWriteCmd(finalCommand, plateDetail.getMacId());

                    Toast.makeText(activity, "Night help set successfully", Toast.LENGTH_SHORT).show();

                    Bundle bundle = new Bundle();
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    BleApp.mFirebaseAnalytics.logEvent("button_nighthelp_save_click", bundle);

                    // The reread goes out about 4000 ms after the tap: 1000 ms here plus 3000 ms
                    // inside readAllCommands.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readAllCommands();
                        }
                    }, 1000);
                }

            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset is built from the last reply, so it needs other to be set as well as a
                // MAC id.
                if (!plateDetail.getMacId().isEmpty() && other != null) {
                    StringBuilder other1 = new StringBuilder(other);
                    // Index 1 set to '0' is the value plotButtonStatus treats as no highlight.
                    // Every other character keeps the last reported value, so child lock and the
                    // index 2 digit are resent unchanged.
                    other1.setCharAt(1, '0');
                    String reset = Utilities.createCheckSumForNightHelp(other1.toString());
                    settingsPresenter.sendWriteCmd(reset, plateDetail.getMacId());
                    // The highlights clear at once, before the plate answers. Later redraws paint
                    // from whatever other the next reply brings.
                    setTransparentBackgroundForButtons();

                    Bundle bundle = new Bundle();
                    bundle.putString("plate_id", plateDetail.getPlateId().toString());
                    bundle.putString("user_id", sharM.getPreferenceValueString("mobileNo").substring(3));
                    BleApp.mFirebaseAnalytics.logEvent("button_nighthelp_reset_click", bundle);

                    // The reread uses the same 1000 ms plus 3000 ms delay as Save.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readAllCommands();
                        }
                    }, 1000);

                }
            }
        });
    }

    /**
     * setBackgroundColor replaces any img_sun background left by a highlight. All 18 fields are
     * touched, so init must have bound them first, or this throws.
     */
    public void setTransparentBackgroundForButtons() {
        buttonPos1.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        buttonPos2.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        buttonPos3.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        buttonPos4.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        buttonPos5.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        buttonPos6.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        buttonPos7.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        buttonPos8.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        buttonPos9.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        buttonPos10.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        buttonPos11.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        buttonPos12.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        buttonPos13.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        buttonPos14.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        buttonPos15.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        buttonPos16.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        buttonPos17.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        buttonPos18.setBackgroundColor(activity.getResources().getColor(R.color.trans));
    }

    /**
     * Writes the three flags as one digit at index 2 of other, then schedules a reread. When other
     * is null nothing is written, but the reread is still posted.
     */
    public void sendMasterOnOffCmd(boolean masterOn, boolean sleepOn, boolean restoreOn) {
        String statusDigit = "8";
        // Maps the three flags onto the digit for char 2, the inverse of the table in getResponse:
        // bit 1 master, bit 4 sleep, bit 8 set when restore is off. All three false matches no
        // branch and keeps the default "8" (1000). The last test parses as
        // (restoreOn && sleepOn) || masterOn. Every other combination is caught earlier, so only
        // all three true reaches it and gives "5".
        if (masterOn && !sleepOn && !restoreOn) {
            //1001
            statusDigit = "9";
        } else if (sleepOn && !masterOn && !restoreOn) {
            //1100
            statusDigit = "c";
        } else if (sleepOn && masterOn && !restoreOn) {
            //1101
            statusDigit = "d";
        } else if (restoreOn && !masterOn && !sleepOn) {
            //0000
            statusDigit = "0";
        } else if (restoreOn && masterOn && !sleepOn) {
            //0001
            statusDigit = "1";
        } else if (restoreOn && sleepOn && !masterOn) {
            //0100
            statusDigit = "4";
        } else if (restoreOn && sleepOn || masterOn) {
            //0101
            statusDigit = "5";
        }

        // Every case makes the same edit with a different character: a copy of this.other with
        // index 2 replaced. The local StringBuilder named other shadows the field inside each
        // case. For example, an other starting "108" with the digit "1" is sent starting "101".
        switch (statusDigit) {
            case "8": // 1000
                if (other != null) {
                    StringBuilder other = new StringBuilder(this.other);
                    other.setCharAt(2, '8');
                    String on = Utilities.createCheckSumForNightHelp(other.toString());
                    settingsPresenter.sendWriteCmd(on, plateDetail.getMacId());
                }
                break;

            case "9": // 1001
                if (other != null) {
                    StringBuilder other = new StringBuilder(this.other);
                    other.setCharAt(2, '9');
                    String on = Utilities.createCheckSumForNightHelp(other.toString());
                    settingsPresenter.sendWriteCmd(on, plateDetail.getMacId());
                }
                break;

            case "c": //1100
                if (other != null) {
                    StringBuilder other = new StringBuilder(this.other);
                    other.setCharAt(2, 'c');
                    String on = Utilities.createCheckSumForNightHelp(other.toString());
                    settingsPresenter.sendWriteCmd(on, plateDetail.getMacId());
                }
                break;

            case "d": //1101
                if (other != null) {
                    StringBuilder other = new StringBuilder(this.other);
                    other.setCharAt(2, 'd');
                    String on = Utilities.createCheckSumForNightHelp(other.toString());
                    settingsPresenter.sendWriteCmd(on, plateDetail.getMacId());
                }
                break;
            case "0": // 0000
                if (other != null) {
                    StringBuilder other = new StringBuilder(this.other);
                    other.setCharAt(2, '0');
                    String on = Utilities.createCheckSumForNightHelp(other.toString());
                    settingsPresenter.sendWriteCmd(on, plateDetail.getMacId());
                }
                break;
            case "1": //0001
                if (other != null) {
                    StringBuilder other = new StringBuilder(this.other);
                    other.setCharAt(2, '1');
                    String on = Utilities.createCheckSumForNightHelp(other.toString());
                    settingsPresenter.sendWriteCmd(on, plateDetail.getMacId());
                }
                break;
            case "4": //0100
                if (other != null) {
                    StringBuilder other = new StringBuilder(this.other);
                    other.setCharAt(2, '4');
                    String on = Utilities.createCheckSumForNightHelp(other.toString());
                    settingsPresenter.sendWriteCmd(on, plateDetail.getMacId());
                }
                break;
            case "5": //0101
                if (other != null) {
                    StringBuilder other = new StringBuilder(this.other);
                    other.setCharAt(2, '5');
                    String on = Utilities.createCheckSumForNightHelp(other.toString());
                    settingsPresenter.sendWriteCmd(on, plateDetail.getMacId());
                }
                break;
        }
        // The reread fires after 1000 ms plus readAllCommands' 3000 ms, about 4 s after the call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                readAllCommands();
            }
        }, 1000);
    }

    /**
     * Each step is scheduled from inside the previous one, so the writes go out about 1000, 2000
     * and 3000 ms after the call, in a fixed order that does not depend on any reply. Each
     * argument joins two four-character halves into one eight-character write.
     */
    public void readCommands() {
        // sends the three read commands one second apart
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                settingsPresenter.sendWriteCmd("8200" + "8203", plateDetail.getMacId());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        settingsPresenter.sendWriteCmd("2200" + "2203", plateDetail.getMacId());
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                settingsPresenter.sendWriteCmd("d200" + "d203", plateDetail.getMacId());
                            }
                        }, 1000);
                    }
                }, 1000);
            }
        }, 1000);
    }

    /**
     * Sends only the last of readCommands' three strings, 3000 ms after the call. Each call
     * schedules its own write, so quick successive toggles queue several reads.
     */
    public void readAllCommands() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                settingsPresenter.sendWriteCmd("d200" + "d203", plateDetail.getMacId());
            }
        }, 3000);

    }

    /**
     * Accepts three forms of plateDetail's colour: "#" hex, "rgba(...)", and anything else, which
     * is read as "rgb(...)". A null colour leaves the background unchanged.
     */
    public void setBgColor(){
        String plateBgColor = plateDetail.getBgColor();
        if (plateBgColor != null) {
            // charAt(0) needs a non-empty string, so an empty colour throws
            // StringIndexOutOfBoundsException.
            String firstChar = String.valueOf(plateBgColor.charAt(0));

            if (firstChar.equalsIgnoreCase("#")) {

                // Color.parseColor throws IllegalArgumentException on text it cannot parse, such
                // as a hex value of the wrong length.
                relativeImage.setBackgroundColor(Color.parseColor(plateBgColor));

            } else {

                // Any colour not starting with "#" needs at least four characters here, or
                // substring throws.
                String prefix = plateBgColor.substring(0, 4);
                if (prefix.equals("rgba")) {


                    // For example, "rgba(12, 34, 56, 0.5)" becomes "12,34,56,0.5". Only the first
                    // three parts are used, so alpha is dropped and the colour is drawn opaque.
                    String replace1 = plateBgColor.replace("rgba(", "");
                    String replace2 = replace1.replace(")", "");
                    String trim1 = replace2.replace(" ", "");
                    String[] rgb = trim1.split(",");


                    String re = rgb[0];
                    String gr = rgb[1];
                    String bl = rgb[2];

                    // Each of the first three parts must be a plain integer, or parseInt throws
                    // NumberFormatException.
                    int red = Integer.parseInt(re);
                    int green = Integer.parseInt(gr);
                    int blue = Integer.parseInt(bl);

                    relativeImage.setBackgroundColor(Color.rgb(red, green, blue));

                } else {

                    // For example, "rgb(255,0,0)" gives Color.rgb(255, 0, 0). A string in any
                    // other form also lands here, and throws if it does not split into at least
                    // three integer parts.
                    String replace1 = plateBgColor.replace("rgb(", "");
                    String replace2 = replace1.replace(")", "");
                    String trim1 = replace2.replace(" ", "");
                    String[] rgb = trim1.split(",");

                    String re = rgb[0];
                    String gr = rgb[1];
                    String bl = rgb[2];

                    int red = Integer.parseInt(re);
                    int green = Integer.parseInt(gr);
                    int blue = Integer.parseInt(bl);

                    relativeImage.setBackgroundColor(Color.rgb(red, green, blue));
                }


            }
        }
    }

}
