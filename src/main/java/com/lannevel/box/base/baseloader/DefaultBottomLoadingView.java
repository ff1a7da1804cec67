/*
 * Footer view that holds a small centered spinner.
 */
package com.lannevel.box.base.baseloader;

import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;

/** A bottom row with a small centred spinner. */
public class DefaultBottomLoadingView extends ILoadingView {

    public DefaultBottomLoadingView(Context context) {
        super(context);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // 12 dp in pixels: at density 2.0 this is 24 px, and because the cast truncates, density
        // 1.5 gives 18.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
    }
}
