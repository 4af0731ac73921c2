package com.quarotra.thirdParty;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Ad_WebClient extends WebViewClient {
    private static final String CONSTANTS_GO_BACK ="/CONSTANTS_GO_BACK#";

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("Ad_WebClient", "shouldOverrideUrlLoading2 " + "url=" + url);
        // Returning false after closing leaves the WebView to handle the load itself.
        if(url == null || url.isEmpty() || TextUtils.isEmpty(url) || "about:blank".equals(url)) {
            HyyWebActivity.getInstance().closeAdWebview();
            return false;
        }
        if (url.indexOf("http") == 0
                || url.indexOf("https") == 0) {
            if (url.indexOf(".apk") > 0) {
                // If the browser handoff returns false, control falls through to loading the URL
                // in this WebView.
                if (HyyWebActivity.getInstance().gotoDefaultBrowser(url)) {
                    ElephantManager.getInstance().logWebViewClick();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HyyWebActivity.getInstance().closeAdWebview();
                        }
                    }, 1000);
                    // Returning false here also lets the WebView load the apk URL itself.
                    return false;
                }
            }
        } else if (url.indexOf("market://") == 0) {
            // If gotoMarket returns false, the URL skips the next branch and is loaded in this
            // WebView.
            if (HyyWebActivity.getInstance().gotoMarket(url)) {
                ElephantManager.getInstance().logWebViewClick();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HyyWebActivity.getInstance().closeAdWebview();
                    }
                }, 1000);
                return true;
            }
        } else if(url.indexOf("http") != 0 && url.indexOf("https") != 0) {
            ElephantManager.getInstance().logWebViewClick();
            HyyWebActivity.getInstance().gotoMarket2(url);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HyyWebActivity.getInstance().closeAdWebview();
                }
            }, 1000);
            return true;
        }
        view.loadUrl(url);
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url=request.getUrl().toString();
        Log.d("Ad_WebClient", "shouldOverrideUrlLoading " + "url=" + url);
        // The request-based overload only extracts the URL and logs it, so both overloads share
        // one routing path.
        return shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view,String url, Bitmap favicon) {
        super.onPageStarted(view,url, favicon);
        // Each navigation creates a new window object, so the hook is injected again on every page
        // start. Page script can then call close_webView, which calls adBreak on the JavaScript
        // interface named JavaInstance.
        String jsStr = "javascript:window.adflyGameViewAPI={};" +
                "window.adflyGameViewAPI.close_webView=function(){console.log('close adWebview');" +
                "JavaInstance.adBreak('1',JSON.stringify({}));};";
        view.loadUrl(jsStr);
    }

    @Override
    public void onLoadResource(WebView view,String url){
        super.onLoadResource(view,url);
    }

    @Override
    public void onPageCommitVisible(WebView view,String url){
        super.onPageCommitVisible(view,url);
    }

    @Override
    public void onPageFinished(WebView view,String url){
        super.onPageFinished(view,url);
        // Logs every finished page URL to ElephantManager.
        ElephantManager.getInstance().logWebViewLoaded(url);
    }
}
