/*
 * Builds three Retrofit instances, each created lazily and cached in its own static field, with a
 * Gson converter and an OkHttp client that has two-minute connect and read timeouts. Every client
 * runs TO_SERVER, so a set letoile.server property redirects all traffic whatever the base URL.
 * Only the first call to a getter decides its base URL; later calls return the cached instance and
 * ignore the argument.
 */
package zenbeno.in.letoilcontrol.net;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit, retrofitNew,retrofitDummy;

    /** When the system property letoile.server holds a base URL, every call (full @Url ones too) goes there, path and query unchanged. */
    private static final Interceptor TO_SERVER = chain -> {
        // An unset or empty property, or one HttpUrl cannot parse, gives null, and the request
        // then goes out unchanged.
        HttpUrl to = HttpUrl.parse(System.getProperty("letoile.server", ""));
        // port() of a URL with no explicit port returns its scheme's default, so a bare http value
        // sends every call to port 80.
        return chain.proceed(to == null ? chain.request() : chain.request().newBuilder().url(chain.request().url()
                .newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build()).build());
    };

    /*Retrofit object instance*/
    public static Retrofit getClient(String baseUrl) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(2, TimeUnit.MINUTES)
                .connectTimeout(2,TimeUnit.MINUTES)
                .addInterceptor(TO_SERVER)
                .build();

        // A new OkHttpClient is built on every call, but only the one built on the first call ends
        // up in the cached instance.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retrofit;
    }

    public static Retrofit getClientNew(String baseUrl) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(2, TimeUnit.MINUTES)
                .connectTimeout(2,TimeUnit.MINUTES)
                .addInterceptor(TO_SERVER)
                .build();
        if (retrofitNew == null) {
            retrofitNew = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofitNew;
    }

    public static Retrofit getClientForDummy(String baseUrl){
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(2, TimeUnit.MINUTES)
                .connectTimeout(2,TimeUnit.MINUTES)
                .addInterceptor(TO_SERVER)
                .build();
        if(retrofitDummy == null){
            retrofitDummy = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofitDummy;
    }
}
