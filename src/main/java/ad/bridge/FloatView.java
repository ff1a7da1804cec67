/*
 * A view that measures to a fixed 48 dp square whatever its parent asks, and draws a filled,
 * anti-aliased circle centered in the size it is given.
 */
package ad.bridge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.WindowManager;

/** A small round marker floating over the game window. */
public class FloatView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private WindowManager.LayoutParams params;

    public FloatView(Context context) {
        super(context);
        size = DensityUtils.dpToPx(context, 48);
        paint.setColor(Color.parseColor("#CC43B6F4"));
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so a parent cannot shrink or grow the view through them.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the smaller side, so the circle stays inside the bounds even if
        // layout gives a non-square size.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
