package zenbeno.in.letoilcontrol.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A plate's activation record, stored under plates/<plateId>/activation. Callers fill in time and
 * user.
 */
public class ActivationModel {

    private long time;
    private String user;

    public ActivationModel() {

        time = 0;
        user = "";
    }

    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("time", time);
        result.put("user", user);
        return result;
    }
}
