/*
 * Declares a Retrofit POST to /sync/generateticket that sends everything as query parameters with
 * no body and parses the reply into TicketInfo.
 */
package zenbeno.in.letoilcontrol.net;

import zenbeno.in.letoilcontrol.model.TicketInfo;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GenTicketApi {

    @POST("/sync/generateticket")
    Call<TicketInfo> getTicketInfoDetails(@Query("Question") String Question,
                                          @Query("UserId") String UserId,
                                          @Query("ContactNo") long ContactNo, @Query("name") String name

    );

}
