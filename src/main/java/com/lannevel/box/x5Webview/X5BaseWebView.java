/*
 * Extends the TBS SDK WebView without adding behaviour; its only constructor is the one layout
 * inflation uses.
 */
package com.lannevel.box.x5Webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/** The app's web view (TBS; system WebView when no X5 core is present). */
public class X5BaseWebView extends WebView {
    public X5BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
