/*
 * Robolectric tests for the ad bridge: three proxy types around a no-fill SDK must report a failed
 * load and forward JSON to AdCallback. Further tests check that the handler starts no named
 * thread, that the adapter passes JSON into the game through UnityPlayer, that AdRequest2 survives
 * a Parcel round trip, and that MyActivity gets its helper built through AdPluginBridge's handler.
 */
package ad.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Parcel;

import com.dralerio.droidplugin.IDroidPlugin;
import com.example.TestPlugin.MyActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdProxyTest {
    private final List<String> got = new ArrayList<>();
    /**
     * A dynamic proxy stands in for AdCallback and records each call as the method name followed
     * by its first argument.
     */
    private final AdCallback callback = (AdCallback) Proxy.newProxyInstance(AdCallback.class.getClassLoader(),
            new Class<?>[]{AdCallback.class}, (p, m, a) -> {
                got.add(m.getName() + a[0]);
                return null;
            });

    @Test
    public void noFillLoadComesBackAsFailureUnderEachProxysSuffix() {
        NoFillAdSdk sdk = new NoFillAdSdk();
        // All three proxies share one SDK and one callback, so their results accumulate in got in
        // call order.
        IDroidPlugin.AdProvider[] proxies = {new AdPluginProxy(sdk, null, callback),
                new AdListenerProxy(sdk, null, callback), new SmashThemAllHandler(sdk, null, callback)};
        for (IDroidPlugin.AdProvider proxy : proxies) {
            IDroidPlugin.AdListener events = (IDroidPlugin.AdListener) proxy;
            // Each proxy is also its own AdListener, and gets one load and one readiness check.
            proxy.loadRewardedVideo("scene", "place", events, 7);
            assertFalse(proxy.isInterstitialReady("scene", "place", events, 8));
            events.toJavaCallBack("{}");
        }
        // Per proxy, the load failure comes before the JSON callback; each proxy's records end in
        // its own suffix.
        assertEquals(Arrays.asList("onRewardedVideoAdLoadFailed27", "toJavaCallBack2{}",
                "onRewardedVideoAdLoadFailed87", "toJavaCallBack6{}",
                "onRewardedVideoAdLoadFailed97", "toJavaCallBack7{}"), got);
        // Six means two SDK requests for each of the three proxies.
        assertEquals(6, sdk.getRequests().size());
        // a missing callback is swallowed
        new SmashThemAllHandler(sdk, null, null).onInterstitialAdClicked(1);
    }

    @Test
    public void handlerStartsNoThreadPerInstance() {
        new SmashThemAllHandler(new NoFillAdSdk(), null, callback);
        // All live threads are scanned for the name, which would catch a thread started by the
        // constructor.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertNotEquals("TuiKaiYiQieADListener", t.getName());
        }
    }

    @Test
    public void listenerAdapterSendsJsonIntoGame() {
        new AdListenerProxy(new NoFillAdSdk(), null,
                new AdListenerProxy.AdCallbackAdapter("s", "p", null, null, new HookBase())).toJavaCallBack("{\"a\":1}");
        List<String[]> sent = UnityPlayer.getMessages();
        // Only the last message is checked, because earlier calls may have added others.
        assertArrayEquals(new String[]{"Panel_main", "CSharpToJavaCallBack", "{\"a\":1}"}, sent.get(sent.size() - 1));
    }

    @Test
    public void adRequestSurvivesParcel() {
        Parcel parcel = Parcel.obtain();
        new AdRequest2(3, "place", "unit", Arrays.asList("x", "y"), 2, 1, 500L, 9L).writeToParcel(parcel, 0);
        // The read position is rewound to the start; otherwise reading would begin where writing
        // ended.
        parcel.setDataPosition(0);
        AdRequest2 back = AdRequest2.CREATOR.createFromParcel(parcel);
        // All eight fields are compared as one list, so a single mismatch shows the whole record.
        assertEquals(Arrays.asList(3, "place", "unit", Arrays.asList("x", "y"), 2, 1, 500L, 9L), Arrays.asList(back.id,
                back.placementId, back.adUnit, back.extras, back.maxAttempts, back.retryLimit, back.timeoutMs, back.expiresAt));
    }

    @Test
    public void myActivityBuildsBridgeOnItsHandler() throws Exception {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        Field helper = MyActivity.class.getDeclaredField("helper");
        helper.setAccessible(true);
        // The helper is built by work posted to AdPluginBridge.handler, so that looper is idled up
        // to 50 times until the field is set.
        for (int i = 0; i < 50 && helper.get(activity) == null; i++) {
            shadowOf(AdPluginBridge.handler.getLooper()).idle();
        }
        assertNotNull(helper.get(activity));
    }
}
