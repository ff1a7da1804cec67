/*
 * Decodes an image file into a bitmap, fits it into the view, dims everything outside a square
 * frame and lets a finger move that frame. loadImage and onSizeChanged both call layoutImage,
 * because either the bitmap or the view size may arrive first. getCroppedImage divides frame
 * offsets by scale to map them back to source pixels. bitmap, loading and scale are volatile so
 * that isBusy and getCroppedImage can read them from another thread.
 */
package com.lannevel.views.photo.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;

/**
 * Shows an image fitted and centred with a square crop frame (side = the shorter displayed side)
 * that one finger drags within the image.
 */
public class ImageCropView extends View {
    /**
     * Null until loadImage succeeds; until then touches are refused, nothing is drawn and
     * getCroppedImage returns null.
     */
    private volatile Bitmap bitmap;
    private volatile boolean loading = false;
    /** Where the image is drawn, and the crop frame, in view coordinates. */
    private final RectF imageRect = new RectF();
    /**
     * Always square, with its side set to the shorter displayed side; onTouchEvent keeps it inside
     * imageRect.
     */
    private final RectF frame = new RectF();
    /** Displayed pixels per source pixel. */
    private volatile float scale = 0f;
    /**
     * The last touch point; each move is applied as the delta from it.
     */
    private float lastX;
    private float lastY;
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Translucent black (alpha 0x99) for the area outside the frame.
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke, converted to pixels through the screen density.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Decodes the file down-sampled to about the screen size; throws if it is missing or unreadable. */
    public void loadImage(String path, ProgressBar progress) {
        progress.setVisibility(VISIBLE);
        loading = true;
        try {
            if (!new File(path).isFile()) {
                throw new IllegalArgumentException("no image file: " + path);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int sample = 1;
            // The sample doubles while the image at twice the sample still covers the screen on
            // both axes, so the decoded bitmap never drops below screen size. Example: 4320x7680
            // on a 1080x1920 screen gives 1 → 2 → 4, then stops because 540 < 1080. Unreadable
            // bounds (outWidth -1) end the loop at 1.
            while (options.outWidth / (sample * 2) >= dm.widthPixels && options.outHeight / (sample * 2) >= dm.heightPixels) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap decoded = BitmapFactory.decodeFile(path, options);
            // A null from decodeFile means the file is not a decodable image.
            if (decoded == null) {
                throw new IllegalArgumentException("cannot decode image: " + path);
            }
            bitmap = decoded;
            // If the view has no size yet, layoutImage returns and onSizeChanged lays the image
            // out later.
            layoutImage(getWidth(), getHeight());
            invalidate();
        } finally {
            // This runs in finally, so the busy flag clears and the progress bar hides even when
            // an exception is thrown.
            loading = false;
            progress.setVisibility(GONE);
        }
    }

    public boolean isBusy() {
        // Busy while decoding and also until an image has loaded.
        return loading || bitmap == null;
    }

    /** The source region under the frame; reads fields only, so it may run off the UI thread. */
    public Bitmap getCroppedImage() {
        // The bitmap and scale are copied to locals once, so a concurrent load cannot swap them
        // mid-calculation.
        Bitmap src = bitmap;
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        float s = scale;
        // Until the frame is laid out (scale 0) the centred square stands.
        int side = Math.min(w, h);
        int x = (w - side) / 2;
        int y = (h - side) / 2;
        if (s > 0) {
            // The frame width is divided by scale to get source pixels, then capped at the short
            // side so rounding never overruns it. Example: a 2000x1000 bitmap in a 1000x1000 view
            // gives s=0.5 and a 500 px frame, so side = min(1000, 1000) = 1000.
            side = Math.min(side, Math.round(frame.width() / s));
            // Offsets are clamped to [0, w-side] and [0, h-side] so the rectangle stays inside the
            // bitmap despite rounding.
            x = clamp(Math.round((frame.left - imageRect.left) / s), w - side);
            y = clamp(Math.round((frame.top - imageRect.top) / s), h - side);
        }
        return Bitmap.createBitmap(src, x, y, side, side);
    }

    private static int clamp(int v, int max) {
        return Math.max(0, Math.min(v, max));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage(w, h);
    }

    private void layoutImage(int viewW, int viewH) {
        Bitmap b = bitmap;
        if (b == null || viewW == 0 || viewH == 0) {
            return;
        }
        // The smaller ratio makes the whole image fit. A 2000x1000 image in a 1000x1000 view gives
        // 0.5 and a 1000x500 display.
        float s = Math.min((float) viewW / b.getWidth(), (float) viewH / b.getHeight());
        float dw = b.getWidth() * s;
        float dh = b.getHeight() * s;
        // Centred, leaving equal bands on the longer view axis.
        imageRect.set((viewW - dw) / 2, (viewH - dh) / 2, (viewW + dw) / 2, (viewH + dh) / 2);
        float side = Math.min(dw, dh);
        // The initial frame is the square of the shorter displayed side, centred on the image.
        frame.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
                imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
        scale = s;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap b = bitmap;
        if (b == null) {
            return;
        }
        // A null source rect draws the whole bitmap, scaled into imageRect.
        canvas.drawBitmap(b, null, imageRect, null);
        // Four shade rectangles, above, below, left and right of the frame, cover only the image
        // and never the frame itself.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before an image exists lets touches pass to views underneath.
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            // The delta is clamped between the gap to the left or top edge (≤ 0) and the gap to
            // the right or bottom edge (≥ 0). Example: 10 px from the right edge, a +30 px move
            // gives dx = 10.
            float dx = Math.max(imageRect.left - frame.left, Math.min(event.getX() - lastX, imageRect.right - frame.right));
            float dy = Math.max(imageRect.top - frame.top, Math.min(event.getY() - lastY, imageRect.bottom - frame.bottom));
            frame.offset(dx, dy);
            // The raw finger position is stored even when the move was clamped, so overshoot past
            // an edge does not build up.
            lastX = event.getX();
            lastY = event.getY();
            invalidate();
            return true;
        default:
            // Other actions are consumed so the rest of the gesture stays with this view.
            return true;
        }
    }
}
