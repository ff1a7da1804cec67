/*
 * Builds an ImageView snapshot of a view placed in scene-root coordinates, merges two animators,
 * and interpolates matrices. snapshotView maps the view's bounds through a matrix, and
 * captureBitmap draws the view with that matrix into a bitmap capped in pixel count. When the view
 * is detached, captureBitmap briefly moves it into the scene root's overlay. The API-level flags
 * are computed once, when the class loads.
 */
package ad.bridge;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * This is an internal class containing various Transition-specific code.
 *
 */
public class TransitionUtils {

    // Android 4.4
    private static final boolean hasKitKat = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
    // Android 4.3
    private static final boolean hasJellyBean = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
    // 9.0
    private static final boolean hasPie = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P;

    /**
     * Creates an ImageView holding a bitmap copy of a view, laid out in the
     * coordinates of the scene root.
     *
     * @param sceneRoot    The scene root whose coordinates the copy uses.
     * @param viewStart    The view to copy.
     * @param delayedChild The view whose scroll offset is applied to the copy.
     * @return A new ImageView containing a bitmap copy of the given view.
     */
    public static View snapshotView(ViewGroup sceneRoot, View viewStart, View delayedChild) {
        // The matrix starts as the negated scroll of delayedChild. It then passes through
        // MatrixUtils with viewStart and then sceneRoot before the view's bounds are mapped.
        Matrix matrix = new Matrix();
        final float scrollX = -delayedChild.getScrollX();
        final float scrollY = -delayedChild.getScrollY();
        matrix.setTranslate(scrollX, scrollY);
        MatrixUtils.transformMatrixToGlobal(viewStart, matrix);
        MatrixUtils.transformMatrixToLocal(sceneRoot, matrix);
        RectF bounds = new RectF(0, 0, viewStart.getWidth(), viewStart.getHeight());
        // Maps the view's own rectangle (0, 0, width, height) to the area it covers under the
        // matrix. captureBitmap uses the same bounds.
        matrix.mapRect(bounds);

        // Rounding each edge separately means a span of 10.4 to 110.6 becomes 10 to 111, a width
        // of 101.
        final int left = Math.round(bounds.left);
        final int top = Math.round(bounds.top);
        final int right = Math.round(bounds.right);
        final int bottom = Math.round(bounds.bottom);

        ImageView copy = new ImageView(viewStart.getContext());
        copy.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // captureBitmap also changes the matrix in place. It may return null, and then the copy is
        // still laid out but shows no image.
        Bitmap bitmap = captureBitmap(viewStart, matrix, bounds, sceneRoot);
        if (bitmap != null) {
            copy.setImageBitmap(bitmap);
        }
        // The copy is measured and laid out at the full rounded size. When captureBitmap scaled
        // the bitmap down, CENTER_CROP stretches it back to fill the copy.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(right - left,
                View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(bottom - top,
                View.MeasureSpec.EXACTLY);
        copy.measure(widthSpec, heightSpec);
        copy.layout(left, top, right, bottom);

        return copy;
    }

    private static Bitmap captureBitmap(View view, Matrix matrix, RectF bounds, ViewGroup sceneRoot)
    {
        ViewGroup parent = null;
        int index = 0;

        boolean addToOverlay = false;
        boolean sceneRootIsAttached = false;
        // isAttachedToWindow exists from API 19. On older levels both flags stay false and the
        // overlay step is skipped.
        if (hasKitKat) {
            addToOverlay = !view.isAttachedToWindow();
            sceneRootIsAttached = sceneRoot != null && sceneRoot.isAttachedToWindow();
        }

        // A detached view can only be drawn through an attached scene root, and null is returned
        // when there is none. The parent and index are saved first because adding the view to the
        // overlay removes it from its parent. The view must have a ViewGroup parent here, or
        // indexOfChild throws.
        if (hasJellyBean && addToOverlay) {
            if (!sceneRootIsAttached) {

                return null;
            }

            parent = ((ViewGroup) view.getParent());
            index = parent.indexOfChild(view);
            sceneRoot.getOverlay().add(view);
        }
        Bitmap bitmap = null;
        // When either side is zero or less, no bitmap is made and null is returned, but the
        // overlay step below still runs.
        int width = Math.round(bounds.width());
        int height = Math.round(bounds.height());
        if (width > 0 && height > 0) {
            // Caps the bitmap at 1048576 pixels. Bounds of 2048 by 1024 (2097152 pixels) give a
            // scale of 0.5 and a bitmap of 1024 by 512, while smaller bounds keep a scale of 1.
            float scale = Math.min(1, 1048576.0f / (width * height));
            width = Math.round(width * scale);
            height = Math.round(height * scale);

            // Moves the bounds' top-left to the origin and then scales, so the view fills the
            // bitmap from (0, 0).
            matrix.postTranslate(-bounds.left, -bounds.top);
            matrix.postScale(scale, scale);

            // On API 28 and later the view is recorded into a Picture and the bitmap is built from
            // it. Earlier levels draw directly into an ARGB_8888 bitmap.
            if (hasPie) {
                Picture picture = new Picture();
                Canvas canvas = picture.beginRecording(width, height);
                canvas.concat(matrix);
                view.draw(canvas);
                picture.endRecording();
                bitmap = Bitmap.createBitmap(picture);
            }else {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.concat(matrix);
                view.draw(canvas);
            }
        }

        // Puts the view back into its parent at its old index once drawing is done.
        if (hasJellyBean && addToOverlay) {
            sceneRoot.getOverlay().remove(view);
            parent.addView(view, index);
        }

        return bitmap;
    }

    /**
     * If one animator is null, the other is returned as it is, so two nulls give null. Only when
     * both exist is an AnimatorSet made that plays them together.
     */
    public static Animator mergeAnimators(Animator animator1, Animator animator2) {
        if (animator1 == null) {
            return animator2;
        } else if (animator2 == null) {
            return animator1;
        } else {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animator1, animator2);
            return animatorSet;
        }
    }

    /**
     * TypeEvaluator for transitioning between two Matrix values.
     */
    public static class MatrixEvaluator implements TypeEvaluator {

        /**
         * The scratch arrays and the matrix are reused on every call, so an instance allocates
         * nothing per frame and each result is overwritten by the next call.
         */
        final float[] tempStartValues = new float[9];

        final float[] tempEndValues = new float[9];

        final Matrix tempMatrix = new Matrix();

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (Matrix) startValue, (Matrix) endValue);
        }

        /**
         * Interpolates each of the nine matrix values.
         *
         * @param fraction   The fraction of the animation, between 0 and 1.
         * @param leftValue  The start matrix.
         * @param rightValue The end matrix.
         * @return The shared matrix holding the interpolated values.
         */
        public Matrix interpolate(float fraction, Matrix leftValue, Matrix rightValue) {
            // Writes each result back into tempEndValues. A scale of 1 to 3 at fraction 0.5 gives
            // 1 + 0.5 * 2 = 2. The returned matrix is the shared tempMatrix, so callers must copy
            // it to keep it.
            leftValue.getValues(tempStartValues);
            rightValue.getValues(tempEndValues);
            for (int i = 0; i < 9; i++) {
                final float diff = tempEndValues[i] - tempStartValues[i];
                tempEndValues[i] = tempStartValues[i] + (fraction * diff);
            }
            tempMatrix.setValues(tempEndValues);
            return tempMatrix;
        }
    }
}
