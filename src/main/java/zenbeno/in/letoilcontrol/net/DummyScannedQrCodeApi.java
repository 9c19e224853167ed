/*
 * Declares a Retrofit GET to the host-root /services endpoint; the action query picks the
 * operation and PlateImageId names the plate image.
 */
package zenbeno.in.letoilcontrol.net;

import zenbeno.in.letoilcontrol.model.DummyScannedQrCodeModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DummyScannedQrCodeApi {
    @GET("/services")
    Call<DummyScannedQrCodeModel> dummyScannerQrCode(@Query("action") String action,
                                                     @Query("PlateImageId") String PlateImageId);
}
