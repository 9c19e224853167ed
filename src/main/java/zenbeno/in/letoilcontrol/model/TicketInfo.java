/*
 * Gson model that reads just the Message key of a JSON response into message.
 */
package zenbeno.in.letoilcontrol.model;

import com.google.gson.annotations.SerializedName;

public class TicketInfo {
    @SerializedName("Message")
    private String message;

    public String getMessage() {
        return message;
    }
}
