/*
 * Keeps in-memory state for one plate, identified by plateId. It holds Firebase DatabaseReference
 * handles, flags and state numbers named for BLE, internet and Wi-Fi, a client list, a Timer and
 * the time of the last internet command. Nothing here persists it; PlateHelper stores only
 * PlateDetail.
 */
package zenbeno.in.letoilcontrol.model;

import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.Timer;

public class PlateServerDetails {

    /**
     * Only dbRef has accessors in this class; the other three references are never assigned here
     * and stay null.
     */
    private DatabaseReference dbRef, connectedStateRef, clientsConnectedStateRef,onDisconnectRef;
    private boolean ble = false, internet = false, wifi = false;
    private int bleConnectionState = 0;
    private int internetConnectionState = 0;
    private int wifiConnectionState = 0;

    private String mode = "";
    private String plateAddress = "";
    private String plateId = "";
    private String switchStatus = "";
    private String switchStateImageUrl = "";
    private String internetChannelName = "";
    private String connectedWifiChannelNo = "";
    private String versionForBle = "";
    private String clientStatus = "";
    /**
     * Starts at 0, the value it holds before any time is recorded through the setter.
     */
    private long lastExecutedCommandTimeInternet = 0;
    private ArrayList<String> clients = new ArrayList<>();
    /**
     * Null until setTimeStoredData is called, so callers of getTimeStoredData must handle null.
     */
    private Timer timeStoredData = null;
    private boolean connectionStatus = false;

    public PlateServerDetails() {
    }

    public DatabaseReference getDbRef() {
        return dbRef;
    }

    public void setDbRef(DatabaseReference dbRef) {
        this.dbRef = dbRef;
    }

    public long getLastExecutedCommandTimeInternet() {
        return lastExecutedCommandTimeInternet;
    }

    public void setLastExecutedCommandTimeInternet(long lastExecutedCommandTimeInternet) {
        this.lastExecutedCommandTimeInternet = lastExecutedCommandTimeInternet;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getPlateAddress() {
        return plateAddress;
    }

    public void setPlateAddress(String plateAddress) {
        this.plateAddress = plateAddress;
    }

    public String getPlateId() {
        return plateId;
    }

    public void setPlateId(String plateId) {
        this.plateId = plateId;
    }

    public Timer getTimeStoredData() {
        return timeStoredData;
    }

    public void setTimeStoredData(Timer timeStoredData) {
        this.timeStoredData = timeStoredData;
    }
}
