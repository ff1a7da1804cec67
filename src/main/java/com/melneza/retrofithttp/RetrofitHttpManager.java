/*
 * Entry point for building requests. get and post return builders, and HttpRequest calls api().
 * The OkHttpClient and Api are each built once, on first use; both getters synchronize on the
 * class, so concurrent first calls still yield one instance.
 */
package com.melneza.retrofithttp;

import com.melneza.retrofithttp.request.GetRequest;
import com.melneza.retrofithttp.request.PostRequest;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Entry point of the HTTP library. Needs no init: the client and Retrofit are built on first use.
 * The system property "api.host.override" (e.g. http://127.0.0.1:PORT) sends every request to that
 * server, keeping path and query.
 */
public class RetrofitHttpManager {
    interface Api {
        @GET
        Call<ResponseBody> get(@Url String url, @QueryMap Map<String, String> query, @Header("Cookie") String cookie);

        @POST
        Call<ResponseBody> post(@Url String url, @Body RequestBody body, @Header("Cookie") String cookie);
    }

    private static OkHttpClient okHttpClient;
    private static Api api;

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            // Connect, read and write each time out after 30 seconds.
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // The property is read per request, so setting or clearing it takes
                            // effect without rebuilding the client.
                            String override = System.getProperty("api.host.override");
                            if (override == null) {
                                return chain.proceed(request);
                            }
                            HttpUrl host = HttpUrl.parse(override);
                            if (host == null) {
                                // An unparseable override fails the call through an IOException,
                                // reaching callers via onFailure.
                                throw new IOException("unreadable api.host.override: " + override);
                            }
                            // Only scheme, host and port are replaced; path and query stay, so
                            // "/v1/a?b=1" keeps both. Without an explicit port, HttpUrl supplies
                            // the scheme's default, such as 80 for http.
                            HttpUrl url = request.url().newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build();
                            return chain.proceed(request.newBuilder().url(url).build());
                        }
                    })
                    .build();
        }
        return okHttpClient;
    }

    static synchronized Api api() {
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(UrlConstants.LITE_MALL_HOST)
                    .client(getOkHttpClient())
                    .build()
                    .create(Api.class);
        }
        return api;
    }
}
