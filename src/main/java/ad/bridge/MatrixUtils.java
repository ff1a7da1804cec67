/*
 * Builds the matrix between a view's coordinates and those of its topmost View ancestor by walking
 * up the parent chain recursively. transformMatrixToGlobal pre-multiplies from the root down, so
 * the result maps local points to root points. transformMatrixToLocal post-multiplies the inverses
 * in the same order, so the result maps root points back to local ones.
 */
package ad.bridge;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

/** View.transformMatrixToGlobal/Local over public View getters (window root scroll left out). */
final class MatrixUtils {
    private MatrixUtils() {
    }

    static void transformMatrixToGlobal(View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View vp = (View) parent;
            transformMatrixToGlobal(vp, matrix);
            // Parent scroll shifts children against the scroll: in a parent scrolled 100 px down,
            // a child at top 300 sits at 200.
            matrix.preTranslate(-vp.getScrollX(), -vp.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        Matrix vm = view.getMatrix();
        if (!vm.isIdentity()) {
            matrix.preConcat(vm);
        }
    }

    static void transformMatrixToLocal(View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View vp = (View) parent;
            transformMatrixToLocal(vp, matrix);
            matrix.postTranslate(vp.getScrollX(), vp.getScrollY());
        }
        matrix.postTranslate(-view.getLeft(), -view.getTop());
        Matrix vm = view.getMatrix();
        if (!vm.isIdentity()) {
            Matrix inverse = new Matrix();
            // A non-invertible view matrix, e.g. one with scale 0, is skipped, and the result then
            // lacks that view's transform.
            if (vm.invert(inverse)) {
                matrix.postConcat(inverse);
            }
        }
    }
}
