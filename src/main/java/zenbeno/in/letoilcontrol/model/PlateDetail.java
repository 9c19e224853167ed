/*
 * Describes one plate: its ids, images, icon layout, Bluetooth details and connection flags. Gson
 * fills it from JSON, using the key from @SerializedName or else the field name. PlateHelper
 * copies most fields to and from Plate table columns, and Serializable lets a whole object travel
 * as Java-serialized data. top, logo, connectedStatus and roll are not written by PlateHelper, so
 * they return as their defaults after a plate is saved and read back.
 */
package zenbeno.in.letoilcontrol.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlateDetail implements Serializable
{
    /**
     * The string fields below start as the empty string, so an unfilled plate, such as the one
     * PlateHelper returns when no row matches, has an empty plateId.
     */
    @SerializedName("Top")
    private String top = "";
    @SerializedName("bgImageUrl")
    private String bgImageUrl = "";
    @SerializedName("IconPositionString")
    private String iconPositionString = "";
    @SerializedName("Logo")
    private String logo = "";
    @SerializedName("UserId")
    private String userId = "";
    @SerializedName("BgColor")
    private String bgColor = "";
    @SerializedName("PlateId")
    private String plateId = "";
    private String macId = "";
    /**
     * PlateHelper.removeInRangeStatus sets this back to 0 for every stored plate.
     */
    private int inRangeStatus = 0;
    private String localImagePath = "";
    private String localThumbPath = "";
    private String thumbUrl = "";
    private int activationStatus = 0;
    @SerializedName("PlateName")
    private String plateName = "";
    /**
     * Not stored by PlateHelper, so a plate read from the database always has false here.
     */
    private boolean connectedStatus = false;
    private String roll = "";


    /**
     * Kept as ints rather than booleans; PlateHelper stores them unchanged in the INTEGER columns
     * AutoConnect, SwitchLogging and SwitchConnection.
     */
    private int autoConnect = 0;
    private int switchLogging = 0;
    private int switchConnection = 0;


    /**
     * Deserialization fills these fields; PlateHelper writes them and reads them back.
     */
    private String plateLogo;
    /**
     * Unlike the fields above, these have no initializer, so the strings start as null,
     * bluetoothId as 0 and isActivated as false.
     */
    private String bluetoothName;
    private String plateSize;
    /**
     * Stored as 1 or 0 in the isActivated column and read back as true only for 1.
     */
    private boolean isActivated;
    private int bluetoothId;
    private String bluetoothPass;
    /**
     * Held as a string here and written to the bgRotateAngle column as text.
     */
    private String bgRotateAngle;


    public boolean isConnectedStatus() {
        return connectedStatus;
    }

    public void setConnectedStatus(boolean connectedStatus) {
        this.connectedStatus = connectedStatus;
    }

    public int getActivationStatus() {
        return activationStatus;
    }

    public void setActivationStatus(int activationStatus) {
        this.activationStatus = activationStatus;
    }

    public void setLocalThumbPath(String localThumbPath) {
        this.localThumbPath = localThumbPath;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getLocalThumbPath() {
        return localThumbPath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public int getInRangeStatus() {
        return inRangeStatus;
    }

    public void setInRangeStatus(int inRangeStatus) {
        this.inRangeStatus = inRangeStatus;
    }

    public String getPlateName() {
        return plateName;
    }

    public void setPlateName(String plateName) {
        this.plateName = plateName;
    }

    public String getPlateId() {
        return plateId;
    }

    public void setPlateId(String plateId) {
        this.plateId = plateId;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public void setBgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    public String getIconPositionString() {
        return iconPositionString;
    }

    public void setIconPositionString(String iconPositionString) {
        this.iconPositionString = iconPositionString;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getRoll() {
        return roll;
    }

    public void setRoll(String roll) {
        this.roll = roll;
    }

    public int getAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(int autoConnect) {
        this.autoConnect = autoConnect;
    }

    public int getSwitchLogging() {
        return switchLogging;
    }

    public void setSwitchLogging(int switchLogging) {
        this.switchLogging = switchLogging;
    }

    public int getSwitchConnection() {
        return switchConnection;
    }

    public void setSwitchConnection(int switchConnection) {
        this.switchConnection = switchConnection;
    }

    public String getPlateLogo() {
        return plateLogo;
    }

    public void setPlateLogo(String plateLogo) {
        this.plateLogo = plateLogo;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getPlateSize() {
        return plateSize;
    }

    public void setPlateSize(String plateSize) {
        this.plateSize = plateSize;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public void setActivated(boolean activated) {
        isActivated = activated;
    }

    public int getBluetoothId() {
        return bluetoothId;
    }

    public void setBluetoothId(int bluetoothId) {
        this.bluetoothId = bluetoothId;
    }

    public String getBluetoothPass() {
        return bluetoothPass;
    }

    public void setBluetoothPass(String bluetoothPass) {
        this.bluetoothPass = bluetoothPass;
    }

    public String getBgRotateAngle() {
        return bgRotateAngle;
    }

    public void setBgRotateAngle(String bgRotateAngle) {
        this.bgRotateAngle = bgRotateAngle;
    }
}
