package zenbeno.in.letoilcontrol.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A demo request stored under demo-request/<number>. Callers fill in name and time.
 */
public class RequestDemoObj {

    private String name;
    private long time;

    public RequestDemoObj() {

        name = "";
        time = 0;
    }

    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("name", name);
        result.put("time", time);
        return result;
    }
}
