/*
 * Carries one channel message as six fields that start empty or zero, with getters for five of
 * them and no setters or constructor arguments. toMap returns all six under their field names for
 * a database write.
 */
package zenbeno.in.letoilcontrol.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The one message held at plate-channels/<plateId>: a "command" from a client phone or an
 * "update" from the plate's server phone.
 */
public class UpdateFromServerModel {

    private String message;
    private String counter;
    private long timestamp;
    private String type;
    private String user;
    private String name;

    /**
     * Every field starts as an empty string or 0, so toMap on a new instance never puts a null
     * value.
     */
    public UpdateFromServerModel() {

        message = "";
        counter = "";
        timestamp = 0;
        type = "";
        user = "";
        name = "";
    }

    public String getMessage() {
        return message;
    }

    public String getCounter() {
        return counter;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * user has no getter but is still written, under the key "user".
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("message", message);
        result.put("counter", counter);
        result.put("timestamp", timestamp);
        result.put("type", type);
        result.put("user", user);
        result.put("name", name);
        return result;
    }
}
