package com.quarotra.thirdParty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The full-screen web ad that goToUrl opens: a WebView with JavaScript on loads curUrl, Ad_WebClient routes its
 * links, and the page's JavaScript object JavaInstance can close it.
 */
public class HyyWebActivity extends Activity {
    /**
     * Must be set before the activity starts, as onCreate loads it.
     */
    public static String curUrl;

    /** The page opened last; it stays after the page closes, so a late close from Ad_WebClient does nothing. */
    private static HyyWebActivity mInstance;

    private WebView mWebView;

    public static HyyWebActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The page sees this as JavaInstance; its methods run on a WebView thread, not the UI
        // thread.
        mWebView.addJavascriptInterface(new JavaInstance(), "JavaInstance");
        mWebView.setWebViewClient(new Ad_WebClient());
        setContentView(mWebView);
        mWebView.loadUrl(curUrl);
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }

    public void closeAdWebview() {
        finish();
    }

    /** Opens an http(s) link in the browser; false when no app can open it. */
    public boolean gotoDefaultBrowser(String url) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens a market:// link in Google Play; false when it is not installed. */
    public boolean gotoMarket(String url) {
        // setPackage limits the intent to the Play Store app, so no other app can take the link.
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.android.vending"));
    }

    /** Opens a link of another scheme in the app that handles it; false when there is none. */
    public boolean gotoMarket2(String url) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private boolean start(Intent intent) {
        // Checked first, since startActivity with no handler would throw.
        if (intent.resolveActivity(getPackageManager()) == null) {
            return false;
        }
        startActivity(intent);
        return true;
    }

    /** The page's JavaScript object: adBreak('1', ...) closes the page. */
    public class JavaInstance {
        @JavascriptInterface
        public void adBreak(String type, String args) {
            // Other types are ignored.
            if ("1".equals(type)) {
                // finish() belongs on the UI thread, and JavaScript calls arrive on another
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeAdWebview();
                    }
                });
            }
        }
    }
}
