/*
 * Full-screen activity that hosts an X5BaseWebView, loading the "url" extra or, when that is
 * empty, a default address. Links that do not start with "http" become intents handed to other
 * apps, while http links stay in the view, and SSL errors cancel the load. Query parameters of the
 * starting url steer the chrome: back_page=1 makes the back button and back key step through page
 * history, and hide_title=1 hides the title bar. A JsBridge is exposed to page scripts, the chrome
 * client feeds the progress bar and title, and onDestroy tears down the view, pending handler
 * messages and any held request.
 */
package com.lannevel.box.ui.activity;

import bridge.JsBridge;
import ad.bridge.LogUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melneza.baseutils.MD5Util;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.x5Webview.X5BaseWebView;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ralmevo.center.R;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class X5WebViewActivity extends AppBoxBaseActivity {
    private ProgressBar progressBar = null;
    protected X5BaseWebView webView;
    public static final String key_schemeSupport = "schemeSupport";
    public static final String key_packageName = "packageName";
    public static final String key_installToOutSide = "installToOutSide";
    public static final String key_download_tag = "downloadTag";
    /**
     * Loaded only when the starting intent has no url or an empty one.
     */
    private String defaultUrl = "http://www.baidu.com";
    private JsBridge jsBridge;
    private Bitmap pageIcon;
    private ViewGroup webViewParent;
    private TextView titleView;
    private Dialog downloadDialog;
    private Call<ResponseBody> requestHolder;
    private String url = null;
    /**
     * Compared with "1" to decide whether back steps through history. Once a url is loaded it is
     * replaced by the back_page query parameter, which may be null.
     */
    private String backPage = "0";
    private String extraPageValue = "";
    private String sourceFrom = "";
    private int downloadTag = -1;
    protected boolean schemeSupport = false;
    protected String packageName = "";
    protected boolean installToOutSide = false;
    private String extraStringValue = "";
    private final Handler handler = new Handler();
    public boolean hideTitle = false;
    private int extraIntValue = 0;
    private boolean extraFlag = false;

    /** Lets a caller add extras to the web view's Intent before it starts. */
    public interface IntentConfigurator {
        void configure(Intent intent);
    }

    /**
     * Static entry point: the configurator sees the Intent after "url" is set and before launch,
     * so it can add the keys declared above.
     */
    public static void startWebViewActivity(Context context, String url, IntentConfigurator configurator) {
        Intent i = new Intent(context, X5WebViewActivity.class).putExtra("url", url);
        if (configurator != null) {
            configurator.configure(i);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as a service or the application.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The url is taken from the intent before super.onCreate; it is logged here and loaded
        // near the end of this method.
        url = intent.getStringExtra("url");
        LogUtil.logTagged("WebViewTag", "url==" + url);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try {
            // Build.VERSION.SDK is the API level as a string. Parsing sits inside a try, so a bad
            // value just skips the hardware-acceleration flag.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
        setContentView(R.layout.layout_x5_webview_activity);
        // The web view is built in code and added to web_view_parent with MATCH_PARENT on both
        // axes, rather than inflated from the layout.
        webView = new X5BaseWebView(this, null);
        webView.setDrawingCacheEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webViewParent = findViewById(R.id.web_view_parent);
        webViewParent.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = findViewById(R.id.progress_bar);
        // A max of 100 matches the 0 to 100 progress values that the chrome client reports.
        progressBar.setMax(100);
        progressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable
                .webview_progressbar_color));
        titleView = findViewById(R.id.title);
        titleView.setText("");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back_page=1 plus available history means one page back; otherwise the activity
                // closes.
                if (TextUtils.equals("1", backPage) && webView != null &&
                        webView.canGoBack()) {
                    webView.goBack();//退回上一个页面而不是直接退出
                } else {
                    finish();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView tencentWebView, String url) {
                LogUtil.logTagged("WebViewTag---shouldOverrideUrlLoading", url
                        + "   schemeSupport=" + schemeSupport + "   downloadTag=" + downloadTag + "  from=" + sourceFrom);
                // The & does not short-circuit: with a null url, url.startsWith still runs and
                // throws, the outer catch returns false, and the web view handles the load itself.
                boolean flag = url != null;
                try {
                    if (flag & !url.startsWith("http")) {//not an http link, hand it to an outside app.
                        try {
                            // parseUri turns the link into an Intent. Adding BROWSABLE and
                            // clearing component and selector means only activities that accept
                            // browsable links can receive it, not a component named inside the
                            // link.
                            Intent intent = Intent.parseUri(url, 0);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            // Two schemes are pinned to fixed packages. The first leaves this
                            // activity open; the second also finishes it after launching.
                            if (url.startsWith("weixin:")) {
                                intent.setPackage("com.tencent.mm");
                                startActivity(intent);
                            } else if (url.startsWith("pinduoduo:")) {//拼多多跳转
                                LogUtil.logTagged("WebViewTag---shouldOverrideUrlLoading 2 --", url);
                                intent.setPackage("com.xunmeng.pinduoduo");
                                startActivity(intent);
                                finish();
                            } else {
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                LogUtil.logTagged("WebViewTag---shouldOverrideUrlLoading 3 --", url);
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling aborts any load whose certificate check fails; there is no path that
                // proceeds.
                sslErrorHandler.cancel();
            }
        });
        jsBridge = new JsBridge(this);
        // Page scripts reach the bridge's exposed methods as window.JSObj.
        webView.addJavascriptInterface(jsBridge, "JSObj");

        //WebChromeClient主要辅助WebView处理Java-Script的对话框,网站图标,网站title,加载进度等
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsConfirm(webView, url, message, jsResult);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                progressBar.setProgress(newProgress);
                // The bar is hidden once a load reports 100.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // The page's title replaces the empty text set at creation.
                titleView.setText(title);

            }

        });
        // The listener is attached only when downloadTag is not -1, and it then calls downloadFile
        // unless the tag is 1.
        if (downloadTag != -1) {
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    if (downloadTag != 1) {
                        downloadFile(url);
                    }
                }
            });
        }

        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        //网页正常显示
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setDisplayZoomControls(false);

        // A wide viewport together with overview mode, set earlier, lays pages out at their
        // declared width and scales them to fit the screen.
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        //DOM Storage
        webSetting.setDomStorageEnabled(true);
        //支持js
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // Cache, database and geolocation stores live in private app directories returned by
        // getDir, which creates them when they do not exist.
        webSetting.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (TextUtils.isEmpty(url)) {
            webView.loadUrl(defaultUrl);
        } else {
            webView.loadUrl(url);
            Uri uri = Uri.parse(url);
            // getQueryParameter returns null when the parameter is absent, so
            // TextUtils.equals("1", backPage) is false and back closes the activity.
            backPage = uri.getQueryParameter("back_page");

            // Only the exact value "1" hides the title bar; an absent or different value keeps it.
            hideTitle = "1".equals(uri.getQueryParameter("hide_title"));
            if (hideTitle) {
                findViewById(R.id.title_bar).setVisibility(View.GONE);
            }
        }
        // createInstance must run before getInstance; sync then pushes cookies to persistent
        // storage.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // When sourceFrom contains "feed", back skips page history and uses default handling.
            if (sourceFrom != null && sourceFrom.contains("feed")) {
                return super.onKeyDown(keyCode, event);
            }
            if (TextUtils.equals("1", backPage) && webView != null &&
                    webView.canGoBack()) {
                webView.goBack();//退回上一个页面而不是直接退出
                // The key is consumed only on API 16 and up; on older levels the event still goes
                // to super after goBack.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // handleIntent has an empty body, so the reload uses the url field kept from onCreate.
        handleIntent(intent);
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed before super.onDestroy, and pending handler posts and any held
        // request are dropped after it.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);

        if (pageIcon != null) {
            pageIcon.isRecycled();
        }
        if (requestHolder != null) {
            requestHolder.cancel();
        }

    }


    private void handleIntent(Intent intent) {
    }


    /**
     * 下载文件
     */
    protected void downloadFile(final String downloadUrl) {
        // Returns without doing anything for an empty url or while downloadDialog is showing.
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }
        // The MD5 hex of the url becomes key, and key plus ".apk" becomes the filename, so the
        // same url always maps to the same name; both go into the log line below.
        String filename = MD5Util.md5(downloadUrl);
        String key = filename;
        filename += ".apk";
        final String apkName = "未知";
        LogUtil.logTagged("WebViewTag--downloadFromUrl", "downloadUrl=" + downloadUrl
                + "  key=" + key + "   apkName=" + apkName + "   fileName=" + filename);
    }

}
