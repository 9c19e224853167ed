/*
 * Gson envelope for a response whose Data array becomes a list of PlateDetail and whose
 * ErrorDescription becomes errorDesc.
 */
package zenbeno.in.letoilcontrol.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Plate {
    @SerializedName("Data")
    ArrayList<PlateDetail> plateDetails;
    @SerializedName("ErrorDescription")
    private String errorDesc;

    public ArrayList<PlateDetail> getPlateDetails() {
        return plateDetails;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
