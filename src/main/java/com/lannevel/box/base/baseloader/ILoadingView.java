/*
 * Abstract FrameLayout base for footer views; it adds no behavior of its own.
 */
package com.lannevel.box.base.baseloader;

import android.content.Context;
import android.widget.FrameLayout;

/** Base of the "loading more" views a list fragment shows below its items. */
public abstract class ILoadingView extends FrameLayout {

    public ILoadingView(Context context) {
        super(context);
    }
}
