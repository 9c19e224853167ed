/*
 * Reads and writes PlateDetail objects as rows of the Plate table, keyed by KeyPlateId. One shared
 * instance holds a writable SQLiteDatabase, opened from DBHelper's shared helper when the instance
 * is built. insertOrUpdate maps every stored field to its column, and the three query methods map
 * columns back, each finishing with readAddedColumns for the columns onUpgrade added.
 * removeInRangeStatus uses both directions: it reads every row and writes each back with
 * InRangeStatus cleared. Column names are repeated as string literals in each method, so renaming
 * one means changing DBHelper and every place here.
 */
package zenbeno.in.letoilcontrol.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import zenbeno.in.letoilcontrol.model.PlateDetail;

import java.util.ArrayList;

public class PlateHelper {
    private static PlateHelper plateHelper = null;
    private DBHelper dbHelper;
    /**
     * Opened once in the constructor and kept for the life of the instance; every method here runs
     * its SQL on it without reopening.
     */
    private SQLiteDatabase database;

    public PlateHelper(Context context) {
        dbHelper = DBHelper.getInstance(context);
        // Getting the writable database is what makes SQLiteOpenHelper run onCreate or onUpgrade,
        // so the schema is ready before any method here runs.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Creates the instance on the first call, opening the database then, and returns the same
     * object on every later call.
     */
    public static PlateHelper getInstance(Context context) {
        if (plateHelper == null) {
            plateHelper = new PlateHelper(context);
        }
        return plateHelper;
    }

    /**
     * Insert or update in Plate table
     *
     * @param plateDetail PlateDetail object
     */
    public void insertOrUpdate(PlateDetail plateDetail) {
        try {
            // Every column is filled from the object, so a field left at its default in
            // plateDetail overwrites whatever the row held before.
            ContentValues insertValues = new ContentValues();
            insertValues.put("KeyPlateId", plateDetail.getPlateId());
            insertValues.put("KeyPlateName", plateDetail.getPlateName());
            insertValues.put("KeyPlateUserId", plateDetail.getUserId());
            insertValues.put("PlateImgUrl", plateDetail.getBgImageUrl());
            insertValues.put("PlateButtons", plateDetail.getIconPositionString());
            insertValues.put("MacId", plateDetail.getMacId());
            insertValues.put("InRangeStatus", plateDetail.getInRangeStatus());
            insertValues.put("LocalImagePath", plateDetail.getLocalImagePath());
            insertValues.put("ThumbUrl", plateDetail.getThumbUrl());
            insertValues.put("ThumbLocalPath", plateDetail.getLocalThumbPath());
            insertValues.put("ActivateStatus", plateDetail.getActivationStatus());
            insertValues.put("AutoConnect", plateDetail.getAutoConnect());
            insertValues.put("SwitchConnection", plateDetail.getSwitchConnection());
            insertValues.put("SwitchLogging", plateDetail.getSwitchLogging());
            insertValues.put("plateLogo",plateDetail.getPlateLogo());
            insertValues.put("bluetoothName",plateDetail.getBluetoothName());
            insertValues.put("plateSize",plateDetail.getPlateSize());
            // ContentValues stores the boolean as 1 or 0, and readAddedColumns turns it back with
            // == 1.
            insertValues.put("isActivated",plateDetail.isActivated());
            insertValues.put("bluetoothId",plateDetail.getBluetoothId());
            insertValues.put("bluetoothPass",plateDetail.getBluetoothPass());
            insertValues.put("bgRotateAngle",plateDetail.getBgRotateAngle());
            insertValues.put("bgColor",plateDetail.getBgColor());
            // replace runs INSERT OR REPLACE: with KeyPlateId as primary key, an existing row with
            // the same id is deleted and the new one inserted, so one call both adds and updates.
            // Its return value is ignored.
            database.replace("Plate", null, insertValues);
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the caller learns of a failed write only
            // from a missing or unchanged row.
            e.printStackTrace();
        }
    }

    /**
     * get a PlateDetail using keyplateId
     * @param plateId plate id
     * @return PlateDetail
     */
    public PlateDetail getPlateDetail(String plateId) {
        String selectQuery = "SELECT * FROM Plate where KeyPlateId = ?";
        // String.valueOf turns a null plateId into the text "null", so a null id matches only a
        // row whose key is that text.
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(plateId)});
        // Built before the lookup so the method never returns null: with no matching row the
        // caller gets the defaults, for example getPlateId() returns the empty string.
        PlateDetail plateDetail = new PlateDetail();
        // moveToFirst reads one row; KeyPlateId is the primary key, so at most one can match.
        if (c.moveToFirst()) {
            plateDetail.setPlateId(c.getString(c.getColumnIndex("KeyPlateId")));
            plateDetail.setPlateName(c.getString(c.getColumnIndex("KeyPlateName")));
            plateDetail.setBgImageUrl(c.getString(c.getColumnIndex("PlateImgUrl")));
            plateDetail.setIconPositionString(c.getString(c.getColumnIndex("PlateButtons")));
            plateDetail.setUserId(c.getString(c.getColumnIndex("KeyPlateUserId")));
            plateDetail.setMacId(c.getString(c.getColumnIndex("MacId")));
            plateDetail.setInRangeStatus(c.getInt(c.getColumnIndex("InRangeStatus")));
            plateDetail.setLocalImagePath(c.getString(c.getColumnIndex("LocalImagePath")));
            plateDetail.setLocalThumbPath(c.getString(c.getColumnIndex("ThumbLocalPath")));
            plateDetail.setThumbUrl(c.getString(c.getColumnIndex("ThumbUrl")));
            plateDetail.setActivationStatus(c.getInt(c.getColumnIndex("ActivateStatus")));
            plateDetail.setAutoConnect(c.getInt(c.getColumnIndex("AutoConnect")));
            plateDetail.setSwitchLogging(c.getInt(c.getColumnIndex("SwitchLogging")));
            plateDetail.setSwitchConnection(c.getInt(c.getColumnIndex("SwitchConnection")));
            plateDetail.setBgColor(c.getString(c.getColumnIndex("bgColor")));
            readAddedColumns(c, plateDetail);
        }
        c.close();
        return plateDetail;
    }

    /**
     * get all the plates
     * @return ArrayList of PlateDetail
     */
    public ArrayList<PlateDetail> getAllPlates() {
        String selectQuery1 = "SELECT * FROM Plate";
        Cursor c1 = database.rawQuery(selectQuery1, null);
        ArrayList<PlateDetail> plateDetails = new ArrayList<>();
        // The cursor starts before the first row, so moveToNext visits each row in turn; an empty
        // table gives an empty list.
        while (c1.moveToNext()) {
            PlateDetail plateDetail = new PlateDetail();
            plateDetail.setPlateId(c1.getString(c1.getColumnIndex("KeyPlateId")));
            plateDetail.setPlateName(c1.getString(c1.getColumnIndex("KeyPlateName")));
            plateDetail.setBgImageUrl(c1.getString(c1.getColumnIndex("PlateImgUrl")));
            plateDetail.setIconPositionString(c1.getString(c1.getColumnIndex("PlateButtons")));
            plateDetail.setUserId(c1.getString(c1.getColumnIndex("KeyPlateUserId")));
            plateDetail.setMacId(c1.getString(c1.getColumnIndex("MacId")));
            plateDetail.setInRangeStatus(c1.getInt(c1.getColumnIndex("InRangeStatus")));
            plateDetail.setLocalImagePath(c1.getString(c1.getColumnIndex("LocalImagePath")));
            plateDetail.setLocalThumbPath(c1.getString(c1.getColumnIndex("ThumbLocalPath")));
            plateDetail.setThumbUrl(c1.getString(c1.getColumnIndex("ThumbUrl")));
            plateDetail.setActivationStatus(c1.getInt(c1.getColumnIndex("ActivateStatus")));
            plateDetail.setAutoConnect(c1.getInt(c1.getColumnIndex("AutoConnect")));
            plateDetail.setSwitchLogging(c1.getInt(c1.getColumnIndex("SwitchLogging")));
            plateDetail.setSwitchConnection(c1.getInt(c1.getColumnIndex("SwitchConnection")));
            plateDetail.setBgColor(c1.getString(c1.getColumnIndex("bgColor")));
            readAddedColumns(c1, plateDetail);
            plateDetails.add(plateDetail);
        }
        c1.close();
        return plateDetails;
    }

    /**
     * removes in range status
     */
    public void removeInRangeStatus() {
        // Each row is rewritten in full through insertOrUpdate, with the values getAllPlates read.
        ArrayList<PlateDetail> plateDetails = getAllPlates();
        // With n stored plates this runs n separate REPLACE statements. PlateDetail objects that
        // other code read earlier are separate objects and keep their old in-range value.
        for (PlateDetail plateDetail : plateDetails) {
            plateDetail.setInRangeStatus(0);
            insertOrUpdate(plateDetail);
        }
    }

    /**
     * get plate by mac id
     * @param macId mac id
     * @return plateDetail
     */
    public PlateDetail getPlateByMacId(String macId) {
        String selectQuery = "SELECT * FROM Plate where MacId = ?";
        // MacId has no unique constraint, so when several rows share a MAC only the first row
        // SQLite returns is read.
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(macId)});
        // As in getPlateDetail, no match gives a default PlateDetail rather than null, with
        // getMacId() returning the empty string.
        PlateDetail plateDetail = new PlateDetail();
        if (c.moveToFirst()) {
            plateDetail.setPlateId(c.getString(c.getColumnIndex("KeyPlateId")));
            plateDetail.setPlateName(c.getString(c.getColumnIndex("KeyPlateName")));
            plateDetail.setBgImageUrl(c.getString(c.getColumnIndex("PlateImgUrl")));
            plateDetail.setIconPositionString(c.getString(c.getColumnIndex("PlateButtons")));
            plateDetail.setUserId(c.getString(c.getColumnIndex("KeyPlateUserId")));
            plateDetail.setMacId(c.getString(c.getColumnIndex("MacId")));
            plateDetail.setInRangeStatus(c.getInt(c.getColumnIndex("InRangeStatus")));
            plateDetail.setLocalImagePath(c.getString(c.getColumnIndex("LocalImagePath")));
            plateDetail.setLocalThumbPath(c.getString(c.getColumnIndex("ThumbLocalPath")));
            plateDetail.setThumbUrl(c.getString(c.getColumnIndex("ThumbUrl")));
            plateDetail.setActivationStatus(c.getInt(c.getColumnIndex("ActivateStatus")));
            plateDetail.setAutoConnect(c.getInt(c.getColumnIndex("AutoConnect")));
            plateDetail.setSwitchLogging(c.getInt(c.getColumnIndex("SwitchLogging")));
            plateDetail.setSwitchConnection(c.getInt(c.getColumnIndex("SwitchConnection")));
            plateDetail.setBgColor(c.getString(c.getColumnIndex("bgColor")));
            readAddedColumns(c, plateDetail);
        }
        c.close();
        return plateDetail;
    }

    /**
     * Reads the columns onUpgrade added besides bgColor, so that a PlateDetail read here and saved
     * again through insertOrUpdate keeps them.
     */
    private void readAddedColumns(Cursor c, PlateDetail plateDetail) {
        // Rows that existed before onUpgrade hold NULL in these columns, and the string fields
        // then come back null.
        plateDetail.setPlateLogo(c.getString(c.getColumnIndex("plateLogo")));
        plateDetail.setBluetoothName(c.getString(c.getColumnIndex("bluetoothName")));
        plateDetail.setPlateSize(c.getString(c.getColumnIndex("plateSize")));
        // True only when the stored value is exactly 1, matching the 1 or 0 that insertOrUpdate
        // writes.
        plateDetail.setActivated(c.getInt(c.getColumnIndex("isActivated")) == 1);
        plateDetail.setBluetoothId(c.getInt(c.getColumnIndex("bluetoothId")));
        plateDetail.setBluetoothPass(c.getString(c.getColumnIndex("bluetoothPass")));
        plateDetail.setBgRotateAngle(c.getString(c.getColumnIndex("bgRotateAngle")));
    }

    /**
     * delete plate by id
     * @param plateId plate id
     */
    public void delete(String plateId) {
        String delQuery = "DELETE FROM Plate WHERE KeyPlateId = ?";
        // Deleting an id that has no row changes nothing and raises no error.
        database.execSQL(delQuery, new Object[]{String.valueOf(plateId)});
    }

}
