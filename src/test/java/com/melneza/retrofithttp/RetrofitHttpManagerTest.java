/*
 * Runs the HTTP library against AppServer on a free local port, with the api.host.override system
 * property pointing at it, so URLs written for other hosts reach that server. Every request
 * reports to a Recorder, which logs the callback order, the last body and error, and whether
 * delivery came on the main looper. Its await() keeps running the main looper until onCompleted
 * arrives. setUp and tearDown bracket each test, so the property, the yid cookie and the server
 * never carry over to the next one.
 */
package com.melneza.retrofithttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.melneza.retrofithttp.callback.BaseHttpCallBack;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.melneza.retrofithttp.request.GetRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RetrofitHttpManagerTest {
    private HttpServer server;
    private String base;

    /** Records what the library delivered, in order, and on which thread. */
    static class Recorder extends SimpleCallBack<String> {
        final List<String> events = new ArrayList<>();
        String body;
        ApiException error;
        /**
         * Starts true and is only ever cleared with &=, so one delivery off the main thread leaves
         * it false for good. onError does not check the thread.
         */
        boolean onMain = true;

        @Override
        public void onSuccess(String s) {
            body = s;
            events.add("success");
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onError(ApiException e) {
            error = e;
            events.add("error");
        }

        @Override
        public void onCompleted() {
            events.add("completed");
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }

        Recorder await() throws InterruptedException {
            // Runs at most 250 rounds of 20 ms, about 5 s. Each round idles the main looper so
            // callbacks posted to it run, which they would not do while the test thread only
            // sleeps.
            for (int i = 0; i < 250 && !events.contains("completed"); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertTrue("no reply", events.contains("completed"));
            return this;
        }

        JSONObject json() throws Exception {
            // Parses the last successful body, and fails when no success arrived because body is
            // then null.
            return new JSONObject(body);
        }
    }

    @Before
    public void setUp() {
        server = standin.AppServer.start(0, new File("stubs/standin/server-data.json"));
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("api.host.override", base);
    }

    @After
    public void tearDown() {
        System.clearProperty("api.host.override");
        CookieUtils.removeCookie("yid");
        server.stop(0);
    }

    private static Recorder post(String url, RequestBody body) throws Exception {
        Recorder r = new Recorder();
        RetrofitHttpManager.post(url).requestBody(body).execute(r);
        return r.await();
    }

    private static RequestBody json(String text) {
        return RequestBody.create(MediaType.parse("application/json;charset=utf-8"), text);
    }

    private String login() throws Exception {
        // The URL names api.example, and the override sends it to AppServer. The reply's data.yid,
        // once set as a cookie, identifies this user in later requests.
        Recorder r = post("https://api.example/user/login", json("{\"code\":\"wx\",\"device_id\":\"\"}"));
        return r.json().getJSONObject("data").getString("yid");
    }

    @Test
    public void getWithParamsGoesToOverrideHostAndDeliversBodyOnMainThread() throws Exception {
        Recorder r = new Recorder();
        GetRequest request = RetrofitHttpManager.get("http://game-api.example/game/index");
        // A null parameter value is passed as well, and the request must still succeed.
        request.params("page", "2").params("page_size", "1").params("skipped", null).execute(r);
        r.await();
        // Exactly one success followed by completed, with no error in between.
        assertEquals("[success, completed]", r.events.toString());
        assertTrue(r.onMain);
        JSONObject data = r.json().getJSONObject("data");
        // With page 2 and page_size 1, AppServer's data returns the item with _id 1002 first and
        // reports no further page.
        assertEquals("1002", data.getJSONArray("all").getJSONObject(0).getString("_id"));
        assertEquals(false, data.getBoolean("has_next"));
    }

    @Test
    public void jsonPostAndCookiesIdentifyTheUser() throws Exception {
        String yid = login();
        Recorder anonymous = new Recorder();
        // A relative path, resolved against the host. Without a yid cookie the reply's code is 0.
        RetrofitHttpManager.get("user/info").execute(anonymous);
        assertEquals(0, anonymous.await().json().getInt("code"));

        // With the cookie set, the same call must come back naming user 10001.
        CookieUtils.addCookie("yid", yid);
        Recorder known = new Recorder();
        RetrofitHttpManager.get("user/info").execute(known);
        CookieUtils.removeCookie("yid"); // taken when execute() was called
        assertEquals("10001", known.await().json().getJSONObject("data").getString("user_id"));
    }

    @Test
    public void multipartPostUploadsTheFile() throws Exception {
        CookieUtils.addCookie("yid", login());
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image_file", "me.jpg", RequestBody.create(MediaType.parse("image/jpg"), "JPEGDATA"))
                .build();
        // The reply gives an avatar_image URL. Fetching it with the library's own OkHttpClient
        // must return the uploaded bytes unchanged, and try-with-resources closes the response.
        String avatar = post("https://api.example/user/modify", body).json().getJSONObject("data").getString("avatar_image");
        try (Response response = RetrofitHttpManager.getOkHttpClient().newCall(new Request.Builder().url(avatar).build()).execute()) {
            assertEquals("JPEGDATA", response.body().string());
        }
    }

    @Test
    public void httpErrorAndFailureGoToOnErrorThenCompleted() throws Exception {
        Recorder notFound = new Recorder();
        RetrofitHttpManager.get("http://api.example/no/such/path").execute(notFound);
        notFound.await();
        assertEquals("[error, completed]", notFound.events.toString());
        // A 404 reply reaches onError with the message "HTTP 404", and onCompleted still follows.
        assertEquals("HTTP 404", notFound.error.getMessage());

        // An unparsable host makes the call fail before any reply. The error then carries the
        // underlying exception as its cause, and tearDown clears the property afterwards.
        System.setProperty("api.host.override", "not a url");
        Recorder bad = new Recorder();
        RetrofitHttpManager.get("http://api.example/game/index").execute(bad);
        assertEquals("[error, completed]", bad.await().events.toString());
        assertNotNull(bad.error.getCause());
    }

    @Test
    public void accountAndFingerprintUrlsUseHttps() {
        for (String url : new String[] {UrlConstants.USER_LOGIN, UrlConstants.GET_USER_INFO, UrlConstants.USER_INFO_MODIFY, UrlConstants.BLACK_BOX}) {
            // The URL is the assertion message, so a failure names the constant that is not https.
            assertTrue(url, url.startsWith("https://"));
        }
    }

    @Test
    public void withoutOverrideTheUrlIsUsedAsGiven() throws Exception {
        System.clearProperty("api.host.override");
        Recorder r = new Recorder();
        // With no override, a full URL on the server's own address is sent unchanged. The reply's
        // code there is 1.
        RetrofitHttpManager.get(base + "/wx/home/index").execute(r);
        assertEquals(1, r.await().json().getInt("code"));
    }

    @Test
    public void aThrowingCallbackStillCompletes() throws Exception {
        Recorder r = new Recorder() {
            @Override
            public void onSuccess(String s) {
                throw new IllegalStateException("boom");
            }
        };
        RetrofitHttpManager.get("wx/home/index").execute(r);
        // The overriding onSuccess adds no event and throws. The list shows that the exception
        // neither reached onError nor stopped onCompleted.
        assertEquals("[completed]", r.await().events.toString());
    }

    @Test
    public void replyWithTongdunInfoStartsTheBlackBoxCheckOnItsOwnThread() throws Exception {
        new BaseHttpCallBack<String>() {
            @Override
            public void onError(ApiException e) {
            }
        }.onSuccess("{\"code\":1,\"data\":{\"tongdun_info\":\"login\"}}");
        // Polls the log for about 5 s without idling the main looper, since the check is expected
        // to run on its own thread and log under FMAgent.
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("FMAgent").isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Only the first FMAgent entry is compared, and its text must match exactly.
        assertEquals("initWithCallback env=production", ShadowLog.getLogsForTag("FMAgent").get(0).msg);
    }

    @Test
    public void gsonFromJsonGivesNullForEmptyOrUnreadableText() {
        // Empty and malformed text both yield null rather than an exception.
        assertNull(GsonUtils.fromJson("", JSONObject.class));
        assertNull(GsonUtils.fromJson("{broken", java.util.Map.class));
        // toJson writes compact JSON with no spaces, and the list stays an array.
        assertEquals("{\"g\":[\"1\"]}", GsonUtils.toJson(java.util.Collections.singletonMap("g", java.util.Collections.singletonList("1"))));
    }
}
