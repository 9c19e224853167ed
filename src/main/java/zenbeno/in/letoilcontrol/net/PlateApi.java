/*
 * Declares two plate calls: a JSON lookup of plate details by image id, and a raw download of any
 * full URL.
 */
package zenbeno.in.letoilcontrol.net;

import zenbeno.in.letoilcontrol.model.Plate;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface PlateApi {

    @GET("/sync/getPlateDetailsBluetooth")
    Call<Plate> getPlateDetailsBluetooth(@Query("PlateImageId") String PlateImageId);

    /**
     * A full URL replaces the base URL here, but TO_SERVER may still swap its scheme, host and
     * port.
     */
    @GET
    Call<ResponseBody> getPlateFullImage(@Url String fileUrl);
}
