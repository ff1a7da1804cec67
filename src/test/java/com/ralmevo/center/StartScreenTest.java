/*
 * The server and the host property are set once for the whole class, before any activity starts,
 * and undone after the last test. launch() builds a launcher intent, drives the activity through
 * setup(), and idles the main looper so posted work such as a dialog appears. It then collects
 * visible text from the window and every showing dialog. The returned text doubles as the
 * assertion message, so a failed check shows the whole screen.
 */
package com.ralmevo.center;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.TestPlugin.MyActivity;
import com.lannevel.box.WelcomeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import standin.AppServer;

/**
 * Starts the app from its launcher activities under Robolectric, with the stand-in server running and
 * the host setting pointing at it, and prints what the screen shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start(0, new File("stubs/standin/server-data.json"));
        System.setProperty("api.host.override", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("api.host.override");
        server.stop(0);
    }

    @Test
    public void welcome() {
        String screen = launch(WelcomeActivity.class);
        // The latest dialog must still be showing. The agreement text is compared through its
        // string resource rather than a literal.
        assertTrue(screen, ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen, screen.contains(RuntimeEnvironment.getApplication().getString(R.string.info_protected_agreement_1)));
    }

    @Test
    public void pluginManager() {
        String screen = launch(MyActivity.class);
        // All three labels must appear in the text collected from one screen.
        assertTrue(screen, screen.contains("已安装") && screen.contains("SDCARD待安装") && screen.contains("存储"));
    }

    private static String launch(Class<? extends Activity> launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("com.ralmevo.center", launcher.getName()));
        // setup() runs create, start and resume and makes the window visible. The idle afterwards
        // runs what those steps posted.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        ShadowLooper.idleMainLooper();
        StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
        texts(activity.getWindow().getDecorView(), out);
        // getShownDialogs also lists dialogs that have since been dismissed, so only those still
        // showing are walked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append("[dialog]\n");
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        System.out.println(out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE hides its whole subtree, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass counts, buttons included, and empty ones are skipped. Children are
        // then visited in order, depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
