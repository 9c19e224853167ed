/*
 * Declares a multipart POST of a file with description, filename and user parts to
 * upload_log_data.php, which has no leading slash and so resolves under the base URL's path.
 */
package zenbeno.in.letoilcontrol.net;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadLogFileApi {
    @Multipart
    @POST("upload_log_data.php")
    Call<ResponseBody> uploadFile(
            @Part("description") RequestBody description,
            @Part MultipartBody.Part file,
            @Part("filename") RequestBody filname, @Part("user") long userId);
}
