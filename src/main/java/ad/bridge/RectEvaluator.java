/*
 * Interpolates the four edges of a Rect for property animations. Without a target it returns a new
 * Rect on each call. With a target it writes into that one Rect and returns it, so callers must
 * copy the result if they keep it past the next frame.
 */
package ad.bridge;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

public class RectEvaluator
        implements TypeEvaluator
{
    private Rect target;

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue)
    {
        Rect start = (Rect)startValue;
        Rect end = (Rect)endValue;
        return interpolate(fraction, start, end);
    }

    public RectEvaluator()
    {
    }

    public RectEvaluator(Rect target)
    {
        this.target = target;
    }

    public Rect interpolate(float fraction, Rect startValue, Rect endValue)
    {
        // Each edge is start + (end - start) * fraction, truncated toward zero by the int cast:
        // left 0 to 100 at fraction 0.255 gives 25.5, which becomes 25.
        int left = startValue.left + (int)((endValue.left - startValue.left) * fraction);
        int top = startValue.top + (int)((endValue.top - startValue.top) * fraction);
        int right = startValue.right + (int)((endValue.right - startValue.right) * fraction);
        int bottom = startValue.bottom + (int)((endValue.bottom - startValue.bottom) * fraction);
        if (this.target == null) {
            return new Rect(left, top, right, bottom);
        }
        this.target.set(left, top, right, bottom);
        return this.target;
    }
}
