/*
 * Exercises the ad.bridge helpers under Robolectric: delayed scene transitions and their
 * bookkeeping, slide start-delay propagation, view snapshots and animator merging, rect and matrix
 * evaluators, throttled and reused toasts, permission result dispatch through annotated methods,
 * and the stock dialogs. Each test instance builds its own PermActivity, a FrameLayout root and a
 * child view. Tests that need geometry call layout() first, so the root is attached and measured
 * before any size is read. Results are observed through lists that callbacks append to, through
 * shadow toasts and through the activities the test activity starts.
 */
package ad.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.support.transition.*;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.ralmevo.center.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * Each annotated method appends its own name to calls, so the permission test can read back
     * which handler ran for request code 7 and in what order; no handler is declared for any other
     * code.
     */
    public static class PermActivity extends AppBoxBaseActivity {
        final List<String> calls = new ArrayList<>();
        public String getPageName() { return null; }
        @MethodPriority(requestCode = 7) public void granted() { calls.add("granted"); }
        @MethodOrder(requestCode = 7) public void rationale() { calls.add("rationale"); }
        @MethodDelay(requestCode = 7) public void never() { calls.add("never"); }
    }

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own activity,
     * root and child from these initialisers.
     */
    private final PermActivity a = Robolectric.buildActivity(PermActivity.class).setup().get();
    private final FrameLayout root = new FrameLayout(a);
    private final View child = new View(a);

    /**
     * Gives the child a fixed 100 x 100 size, makes the root the content view and idles the main
     * looper so measure and layout have run; any test that reads widths, heights or positions
     * depends on this order.
     */
    private void layout() {
        root.addView(child, new FrameLayout.LayoutParams(100, 100));
        a.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void delayedTransitionRunsOncePerFrameOnLaidOutRoots() {
        layout();
        final List<String> events = new ArrayList<>();
        Transition t = new ChangeBounds().setDuration(100).addListener(new TransitionListenerAdapter() {
            @Override public void onTransitionStart(Transition x) { events.add("start"); }
            @Override public void onTransitionEnd(Transition x) { events.add("end"); }
        });
        TransitionManager.beginDelayedTransition(new FrameLayout(a), t); // never laid out: ignored
        SceneTracker.setCurrentScene(root, new SceneTracker(root));
        TransitionManager.beginDelayedTransition(root, t); // the previous scene exits
        assertNull(SceneTracker.getCurrentScene(root));
        TransitionManager.beginDelayedTransition(root, null); // same root before the frame: dropped
        // Only one root is queued: the root that was never laid out and the repeat call on the
        // same root added nothing.
        assertEquals(1, TransitionManager.transitioningGroups.size());
        // Resizing the child gives ChangeBounds a difference to animate on the next frame; idling
        // a full second lets the 100 ms animation both start and end.
        child.setLayoutParams(new FrameLayout.LayoutParams(200, 200));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[start, end]", events.toString());
        // After the end callback the root is no longer queued, and its entry in the
        // running-transitions map holds no transitions.
        assertTrue(TransitionManager.transitioningGroups.isEmpty());
        assertTrue(TransitionManager.getRunningTransitions().get(root).isEmpty());
    }

    @Test
    public void slidePropagationDelaysByDistanceFromEdge() {
        layout();
        SlideTransition p = new SlideTransition();
        Transition t = new Fade().setDuration(300);
        TransitionValues v = new TransitionValues();
        v.view = child;
        p.captureValues(v);
        // With no captured values on either side, the propagation returns a zero delay.
        assertEquals(0, p.getStartDelay(root, t, null, null));
        // The expected fraction is the child centre's 50 px offset plus the horizontal gap between
        // that centre and the root's midline, divided by the root height.
        float d = (float) (50 + Math.abs(root.getWidth() / 2 - 50)) / root.getHeight();
        assertEquals(Math.round(-100f * d), p.getStartDelay(root, t, v, v)); // visible at start: -1
    }

    @Test
    public void snapshotSitsInSceneRootCoordinatesAndAnimatorsMerge() {
        FrameLayout inner = new FrameLayout(a);
        FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(50, 60), ip = new FrameLayout.LayoutParams(200, 200);
        vp.leftMargin = 30; vp.topMargin = 40; ip.leftMargin = 10; ip.topMargin = 20;
        View v = new View(a);
        inner.addView(v, vp);
        root.addView(inner, ip);
        layout();
        // Scrolling inner down by 5 moves its children up 5 px in root coordinates, so v's top
        // becomes 20 + 40 - 5 = 55.
        inner.scrollTo(0, 5);
        v.setScaleX(2); // about its centre: 25 px wider on each side
        ImageView copy = (ImageView) TransitionUtils.snapshotView(root, v, root);
        // Doubling the 50 px width about the centre gives left 10 + 30 - 25 = 15 and right 15 +
        // 100 = 115; top is 55 and bottom 55 + 60 = 115. The copy therefore keeps margins, scroll
        // and scale but is placed in root coordinates.
        assertEquals(new Rect(15, 55, 115, 115), new Rect(copy.getLeft(), copy.getTop(), copy.getRight(), copy.getBottom()));
        assertNotNull(copy.getDrawable());
        Animator x = ValueAnimator.ofInt(0, 1), y = ValueAnimator.ofInt(0, 1);
        // If one side is null the other animator comes back unchanged, two nulls give null, and
        // two animators are wrapped in one AnimatorSet that holds both.
        assertSame(x, TransitionUtils.mergeAnimators(null, x));
        assertNull(TransitionUtils.mergeAnimators(null, null));
        assertEquals(2, ((AnimatorSet) TransitionUtils.mergeAnimators(x, y)).getChildAnimations().size());
        Matrix end = new Matrix();
        end.setScale(3, 3);
        float[] m = new float[9];
        ((Matrix) new TransitionUtils.MatrixEvaluator().evaluate(0.25f, new Matrix(), end)).getValues(m);
        // Interpolating from identity to a 3x scale at 0.25 gives 1 + 0.25 * (3 - 1) = 1.5 for the
        // x scale.
        assertEquals(1.5f, m[Matrix.MSCALE_X], 1e-6f);
    }

    @Test
    public void rectEvaluatorTruncatesAndReusesTarget() {
        Rect start = new Rect(0, 0, 10, 10), end = new Rect(10, 10, 20, 21), target = new Rect();
        // Each edge is start + fraction * (end - start), cut toward zero: left 0 + 5.5 gives 5,
        // right 10 + 5.5 gives 15, bottom 10 + 0.55 * 11 = 16.05 gives 16.
        assertEquals(new Rect(5, 5, 15, 16), new RectEvaluator().evaluate(0.55f, start, end));
        // Given a target Rect, the evaluator writes into that same object and returns it, so a
        // later evaluate call overwrites the result of the one before.
        assertSame(target, new RectEvaluator(target).evaluate(0.55f, start, end));
        assertEquals(new Rect(5, 5, 15, 16), target);
    }

    @Test
    public void toastsThrottleAndReuse() {
        Context c = RuntimeEnvironment.getApplication();
        SafeToast.show(c, "A", 0);
        SafeToast.show(c, "B", 0); // other text within 2 s: dropped, but remembered
        SafeToast.show(c, "B", 0); // same as last: shown
        // The two toasts shown are A and the repeated B.
        assertEquals(2, ShadowToast.shownToastCount());
        ToastUtils.show(c, "x", 0);
        // ToastUtils keeps a single Toast and only swaps its text: after "y" the latest toast is
        // still the first instance, and the call with a null context changes nothing, so "y"
        // remains.
        Toast first = ShadowToast.getLatestToast();
        ToastUtils.show(c, "y", 0);
        ToastUtils.show(null, "z", 0);
        assertSame(first, ShadowToast.getLatestToast());
        assertEquals("y", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionRequestAndResultDispatch() {
        String cam = "android.permission.CAMERA", st = "android.permission.WRITE_EXTERNAL_STORAGE";
        // Storage is granted before the first request, so that request raises no prompt and goes
        // straight to the granted handler.
        shadowOf(a.getApplication()).grantPermissions(st);
        PermissionRequest.with(a).requestCode(7).permissions(st).request();
        PermissionRequest.with(a).requestCode(7).permissions(st, cam).request();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(7, r.requestCode);
        // The second request passes only camera to the system, the one permission not yet granted,
        // under code 7.
        assertArrayEquals(new String[] {cam}, r.requestedPermissions);
        int[] denied = {-1};
        a.onRequestPermissionsResult(7, new String[] {cam}, denied); // no rationale: never ask again
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(cam, true);
        a.onRequestPermissionsResult(7, new String[] {cam}, denied);
        a.onRequestPermissionsResult(8, new String[] {cam}, denied); // no method for code 8
        a.onRequestPermissionsResult(7, new String[] {cam}, new int[] {0});
        // The first granted comes from the pre-granted storage request. never is the denial with
        // no rationale, and rationale follows once the package manager says to show one. Code 8
        // adds nothing, and the last granted is the final grant result.
        assertEquals("[granted, never, rationale, granted]", a.calls.toString());
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    private Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void dialogsButtonsAndLinks() {
        final List<String> clicks = new ArrayList<>();
        // The lambda passed here runs when cancel is pressed; the two links in the description
        // record their url extras ahead of it.
        Dialog d = DialogHelper.createOpenInfoProtectedDialog(a, () -> clicks.add("refused"));
        d.show();
        TextView body = d.findViewById(R.id.dialog_description3);
        Spanned text = (Spanned) body.getText();
        assertTrue(text.toString().endsWith("《隐私政策》和《用户协议》"));
        // Each ClickableSpan starts an activity that carries its link in the "url" extra; the span
        // order puts the privacy policy before the user agreement in the final list.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(body);
            clicks.add(next().getStringExtra("url"));
        }
        click(d, R.id.dialog_cancel);
        // Cancel runs the refusal callback but leaves the dialog showing; only the ok button
        // dismisses it.
        assertTrue(d.isShowing());
        click(d, R.id.dialog_ok);
        assertFalse(d.isShowing());

        Dialog lr = DialogHelper.createLeftRightDialog(a, "", "desc", "no", "yes", 0, null,
                new DialogHelper.ButtonCallback() {
                    public void clickLeftBtn() { clicks.add("left"); }
                    public void clickRightBtn() { clicks.add("right"); }
                });
        // An empty text and a 0 icon id leave both content_text and icon hidden.
        assertEquals(View.GONE, lr.findViewById(R.id.content_text).getVisibility());
        assertEquals(View.GONE, lr.findViewById(R.id.icon).getVisibility());
        click(lr, R.id.btn_right);
        Dialog n = DialogHelper.createPermissionNeverAskDialog(a, "need storage");
        n.show();
        // The ok button starts the system app-details settings screen with a package: URI for this
        // app.
        click(n, R.id.btn_ok);
        Intent i = next();
        clicks.add(i.getAction() + " " + i.getData());
        Dialog s = DialogHelper.createGameShareDialog(a, "", "Game", "g1", "", "Tom");
        click(s, R.id.play);
        i = next();
        // The play button starts an activity with "g1" in the "id" extra and 3 in "from", recorded
        // together as "g13".
        clicks.add(i.getStringExtra("id") + i.getIntExtra("from", 0));
        assertFalse(lr.isShowing() || n.isShowing() || s.isShowing());
        assertEquals("[" + AppUrls.privacyPolicyUrl + ", " + AppUrls.userPolicyUrl + ", refused, right, "
                + Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + a.getPackageName() + ", g13]",
                clicks.toString());
        // The APK download dialog is already showing when the factory returns, with no show()
        // call.
        assertTrue(DialogHelper.createApkDownloadDialog(a).isShowing());
    }
}
