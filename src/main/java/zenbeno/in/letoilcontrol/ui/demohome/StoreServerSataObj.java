/*
 * Holds one connectedUsers/server entry read from Firebase, with a map form for writing it back.
 */
package zenbeno.in.letoilcontrol.ui.demohome;

import java.util.HashMap;
import java.util.Map;

public class StoreServerSataObj {

    private String device;
    private String user;
    private long timestamp;
    private String version;
    private long lastTimestamp;
    private String name;


    /**
     * The no-arg constructor lets Firebase deserialize the entry. Fields absent from the stored
     * node keep these defaults, empty strings and zero timestamps.
     */
    public StoreServerSataObj() {

        device = "";
        user = "";
        timestamp = 0;
        version = "";
        lastTimestamp = 0;
        name = "";
    }

    public String getUser() {
        return user;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public String getName() {
        return name;
    }

    /**
     * Puts all six fields under keys matching their names, including device and version, which
     * have no getters. The map can therefore be written back with the same layout.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("device", device);
        result.put("user", user);
        result.put("timestamp", timestamp);
        result.put("version", version);
        result.put("lastTimestamp", lastTimestamp);
        result.put("name", name);
        return result;
    }

}
