/*
 * Receives a JSON object through Gson, with each @SerializedName giving the key its field takes.
 * Every field starts as the empty string, so a key missing from the JSON reads back as empty
 * rather than null. action and PlateImageId are filled but have no getter here.
 */
package zenbeno.in.letoilcontrol.model;

import com.google.gson.annotations.SerializedName;

public class DummyScannedQrCodeModel {
    @SerializedName("action")
    private String action = "";
    @SerializedName("PlateImageId")
    private String PlateImageId = "";
    @SerializedName("Message")
    private String Message = "";
    @SerializedName("electricianMobile")
    private String electricianMobile = "";
    @SerializedName("dealerMobile")
    private String dealerMobile = "";
    @SerializedName("electricianFname")
    private String electricianFname = "";
    @SerializedName("electricianLname")
    private String electricianLname = "";
    @SerializedName("profilePhotoUrl")
    private String profilePhotoUrl = "";

    public String getMessage() {
        return Message;
    }

    public String getElectricianMobile() {
        return electricianMobile;
    }

    public String getDealerMobile() {
        return dealerMobile;
    }

    public String getElectricianFname() {
        return electricianFname;
    }

    public String getElectricianLname() {
        return electricianLname;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }
}
