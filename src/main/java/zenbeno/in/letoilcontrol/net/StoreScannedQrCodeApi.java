/*
 * Declares a GET to the shared /services endpoint that sends a plate id and a mobile number, with
 * action choosing the operation.
 */
package zenbeno.in.letoilcontrol.net;

import zenbeno.in.letoilcontrol.model.ScannedQrCodeModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface StoreScannedQrCodeApi {


    @GET("/services")
    Call<ScannedQrCodeModel> storeScannedQrCode(@Query("action") String action, @Query("PlateId") String PlateId, @Query("MobNo") String MobNo);
}
