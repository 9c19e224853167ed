/*
 * Gson model whose only field takes the JSON Message key.
 */
package zenbeno.in.letoilcontrol.model;

import com.google.gson.annotations.SerializedName;

public class ScannedQrCodeModel {

    @SerializedName("Message")
    private String Message;

    public String getMessage() {
        return Message;
    }
}
