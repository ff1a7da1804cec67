/*
 * Shared setup for the account tests. startServer boots a local HTTP server loaded from
 * stubs/standin/server-data.json on a free port, points the app at it through the
 * api.host.override system property and logs out any earlier user; stopServer undoes both.
 * ServerRule wraps that pair as a JUnit rule. waitFor and login drive the Robolectric main looper
 * so that callbacks posted by network code get delivered, and login must run only after the server
 * is up because it talks to it.
 */
package com.lannevel.box;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.concurrent.Callable;

import ad.bridge.UserManager;
import standin.AppServer;

import static org.robolectric.Shadows.shadowOf;

/** Stand-in server, bounded waiting and a real login for the account tests. */
public final class AccountTestSupport {
    public static HttpServer startServer() {
        // Port 0 lets the system pick a free port, so the real port is read back from getAddress
        // when building the override URL.
        HttpServer server = AppServer.start(0, new File("stubs/standin/server-data.json"));
        System.setProperty("api.host.override", "http://127.0.0.1:" + server.getAddress().getPort());
        // Logging out with the property already set starts every test logged out even if an
        // earlier test logged in; idle then runs whatever that queued on the main looper.
        UserManager.getInstance().logout(true);
        idle();
        return server;
    }

    public static void stopServer(HttpServer server) {
        server.stop(0);
        // Clearing the property after stopping keeps later tests from sending requests to a closed
        // port.
        System.clearProperty("api.host.override");
    }

    /** Starts the stand-in server before each test and stops it after. */
    public static final class ServerRule extends ExternalResource {
        private HttpServer server;

        @Override
        protected void before() {
            server = startServer();
        }

        @Override
        protected void after() {
            stopServer(server);
        }

        public HttpServer get() {
            return server;
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for up to 5 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 250 rounds with a 20 ms sleep give the 5 s bound; each round idles before checking, so
        // callbacks that background threads posted to the main looper run first.
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the loop turns a timeout into a failing assertion with this message
        // instead of a silent return.
        assertTrue("condition not met in 5 s", condition.call());
    }

    /** Logs in through UserManager against the stand-in server, and waits for the user info too. */
    public static void login() throws Exception {
        // One-element arrays let the anonymous listeners change values captured from this method,
        // which only works through effectively final references.
        final boolean[] done = new boolean[1];
        final int[] changes = new int[1];
        UserManager.LoginStateListener counter = new UserManager.LoginStateListener() {
            @Override
            public void onLoginChanged() {
                changes[0]++; // once for the login, once for the /user/info answer
            }

            @Override
            public void onInfoUpdated() {
            }
        };
        UserManager.getInstance().addListener(counter);
        UserManager.getInstance().login("wx-code", new UserManager.LoginResultListener() {
            @Override
            public void onLoginSuccess(String message, String answerDesc, String answerUrl) {
                done[0] = true;
            }

            @Override
            public void onLoginFailed(int code, String message) {
            }
        });
        // Returning only after the success callback and at least two login changes means the user
        // info request has also been answered, so it cannot still be in flight when the test goes
        // on.
        waitFor(() -> done[0] && changes[0] >= 2);
        UserManager.getInstance().removeListener(counter);
    }
}
