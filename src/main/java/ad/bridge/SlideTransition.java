package ad.bridge;

import android.graphics.Rect;
import android.support.transition.Transition;
import android.support.transition.TransitionValues;
import android.support.transition.VisibilityPropagation;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Computes start delays for views relative to one edge of the scene root,
 * scaled by their distance from the transition's epicenter.
 */
public class SlideTransition extends VisibilityPropagation {

    private float durationFactor = 3.0f;

    private int slideEdge = Gravity.BOTTOM;
    /**
     * Change the edge that Views appear and disappear from.
     *
     * @param slideEdge The edge of the scene to use for Views appearing and disappearing. One of
     *                  {@link android.view.Gravity#LEFT}, {@link android.view.Gravity#TOP},
     *                  {@link android.view.Gravity#RIGHT}, {@link android.view.Gravity#BOTTOM},
     *                  {@link android.view.Gravity#START}, or {@link android.view.Gravity#END}.
     */
    public void setSlideEdge(int slideEdge) {
        this.slideEdge = slideEdge;
    }

    /**
     * Returns a signed delay, or 0 when both values are null. Example: base 300, factor 3,
     * normalised distance 0.5 gives 300 / 3 * 0.5 = 50, or -50 for a disappearing view.
     */
    @Override
    public long getStartDelay(ViewGroup sceneRoot, Transition transition,
                            TransitionValues startValues, TransitionValues endValues) {
        if (startValues == null && endValues == null) {
            return 0;
        }
        int direction = -1;
        TransitionValues values = startValues;
        // Start values with direction -1 are used unless end values exist and the start visibility
        // is not 0. In that case the end values are used and the sign flips to +1.
        if (endValues != null && getViewVisibility(startValues) != View.VISIBLE) {
            direction = 1;
            values = endValues;
        }
        int x = getViewX(values);
        int y = getViewY(values);
        // The root's on-screen bounds, shifted by its translation.
        int[] position = new int[2];
        sceneRoot.getLocationOnScreen(position);
        int left = position[0] + Math.round(sceneRoot.getTranslationX());
        int top = position[1] + Math.round(sceneRoot.getTranslationY());
        int right = left + sceneRoot.getWidth();
        int bottom = top + sceneRoot.getHeight();

        int epicenterX;
        int epicenterY;
        Rect epicenter = transition.getEpicenter();
        if (epicenter != null) {
            epicenterX = epicenter.centerX();
            epicenterY = epicenter.centerY();
        } else {
            // Without an epicenter, the centre of those root bounds is used.
            epicenterX = (left + right) / 2;
            epicenterY = (top + bottom) / 2;
        }
        float distance = (float) getSlideDistance(sceneRoot, x, y, epicenterX, epicenterY,
                left, top, right, bottom) / getSlideSize(sceneRoot);

        // A negative value here falls back to 300.
        long baseDuration = transition.getDuration();
        if (baseDuration < 0) {
            baseDuration = 300;
        }
        return Math.round(baseDuration * direction / durationFactor * distance);
    }

    /**
     * Returns the distance in pixels from the edge of sceneRoot that a view should start or end.
     */
    private int getSlideDistance(View view, int x, int y, int epicenterX, int epicenterY,
                                 int left, int top, int right, int bottom) {
        int distance = 0;
        int edge = slideEdge;
        // START and END resolve to a physical edge through the layout direction. In RTL, START
        // becomes RIGHT and END becomes LEFT.
        if (slideEdge == Gravity.START) {
            int layoutDirection = ViewCompat.getLayoutDirection(view);
            boolean isRtl =
                    layoutDirection == ViewCompat.LAYOUT_DIRECTION_RTL;
            if (isRtl) {
                edge = Gravity.RIGHT;
            } else {
                edge = Gravity.LEFT;
            }
        } else if (slideEdge == Gravity.END) {
            int layoutDirection = ViewCompat.getLayoutDirection(view);
            boolean isRtl =
                    layoutDirection == ViewCompat.LAYOUT_DIRECTION_RTL;
            if (isRtl) {
                edge = Gravity.LEFT;
            } else {
                edge = Gravity.RIGHT;
            }
        }
        // Distance is measured from the edge opposite slideEdge, plus the offset along that edge
        // from the epicenter. For BOTTOM with top 100, y 400 and 50 px off-centre horizontally, it
        // is 300 + 50 = 350. Any other edge value leaves 0.
        switch (edge) {
            case Gravity.LEFT:
                distance = right - x + Math.abs(epicenterY - y);
                break;
            case Gravity.RIGHT:
                distance = x - left + Math.abs(epicenterY - y);
                break;
            case Gravity.TOP:
                distance = bottom - y + Math.abs(epicenterX - x);
                break;
            case Gravity.BOTTOM:
                distance = y - top + Math.abs(epicenterX - x);
                break;
        }
        return distance;
    }

    /**
     * Horizontal edges divide by width, the rest by height. A zero size gives an infinite or NaN
     * quotient in getStartDelay.
     */
    private int getSlideSize(ViewGroup sceneRoot) {
        int size = sceneRoot.getHeight();
        if (slideEdge == Gravity.LEFT || slideEdge == Gravity.RIGHT ||
                slideEdge == Gravity.START || slideEdge == Gravity.END) {
            size = sceneRoot.getWidth();
        }
        return size;
    }

}
