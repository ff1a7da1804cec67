/*
 * The base of the request builders. Subclasses fill query (GET) or body (POST). execute picks the
 * matching endpoint from RetrofitHttpManager.api, adds the Cookie header and enqueues the call on
 * OkHttp's threads. deliver then posts the outcome to the main looper, so callers always get
 * results there.
 */
package com.melneza.retrofithttp;

import ad.bridge.LogUtil;

import android.os.Handler;
import android.os.Looper;

import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shared part of GetRequest and PostRequest: the URL (absolute, or relative to
 * UrlConstants.LITE_MALL_HOST), the query pairs or the body, and the delivery to the main thread.
 */
public abstract class HttpRequest {
    /**
     * A handler on the main looper, so callbacks run on the main thread whatever thread OkHttp
     * answers on.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String url;
    private final boolean post;
    /**
     * Only GET sends query and only POST sends body; each is ignored by the other kind.
     */
    protected final Map<String, String> query = new LinkedHashMap<>();
    protected RequestBody body;

    protected HttpRequest(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    /**
     * Sends the request with the cookies present now. On the main thread: onSuccess(body text) for
     * HTTP 2xx, else onError; then onCompleted.
     */
    public <T> void execute(final SimpleCallBack<T> callBack) {
        // The cookies are read once here; edits made after execute do not affect this call.
        String cookie = CookieUtils.cookieHeader();
        RetrofitHttpManager.Api api = RetrofitHttpManager.api();
        // Retrofit resolves a relative url against the base URL and uses an absolute one as is.
        Call<ResponseBody> call = post ? api.post(url, body, cookie) : api.get(url, query, cookie);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // For a non-2xx status the body is not read, and the error message is "HTTP " plus
                // the code, with no cause.
                if (!response.isSuccessful()) {
                    deliver(callBack, null, new ApiException("HTTP " + response.code(), null));
                    return;
                }
                try {
                    ResponseBody responseBody = response.body();
                    // A missing body becomes "". string() reads the whole body and can throw
                    // IOException, which becomes an error.
                    deliver(callBack, responseBody == null ? "" : responseBody.string(), null);
                } catch (IOException e) {
                    deliver(callBack, null, new ApiException(e.getMessage(), e));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                deliver(callBack, null, new ApiException(t.getMessage(), t));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(final SimpleCallBack<T> callBack, final String result, final ApiException error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (error == null) {
                        // The body text is passed unchecked as T. If a callback subclass declares
                        // another T, its onSuccess cast fails, the exception is caught below and
                        // only logged.
                        callBack.onSuccess((T) result);
                    } else {
                        callBack.onError(error);
                    }
                } catch (Exception e) {
                    LogUtil.logTagged("RetrofitHttp", "callback failed: " + e);
                }
                // Outside the try, so it runs after either result; an exception thrown by
                // onCompleted itself is not caught.
                callBack.onCompleted();
            }
        });
    }
}
