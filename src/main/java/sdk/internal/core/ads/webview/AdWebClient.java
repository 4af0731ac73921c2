/*
 * Turns any navigation the creative's page starts into an ad click. It sets the click flag,
 * cancels a pending refresh, has AdClickHandler open the target as a non-interactive click, and
 * hits the click trackers. Returning true keeps the WebView from loading the URL itself.
 */
package sdk.internal.core.ads.webview;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrono.sdk.response.AdContent;

import sdk.internal.core.ui.AdClickHandler;
import u58f.u58f.u58f.network.AdTracker;

/**
 * Client of html creatives: a click in the page (a navigation) is a click on the ad, which stops the
 * refresh task if one is given; the page finishing enables close.
 */
public class AdWebClient extends WebViewClient {

    /**
     * Hook called when a page finishes loading; its default does nothing.
     */
    public interface AdCallback {
        default void enableClose() {
        }
    }

    public final AdContent adContent;
    public final Context context;
    public final String adType;
    public final Runnable onClick;
    public final Handler handler;
    public final Runnable refreshTask;
    public final AdCallback callback;

    public AdWebClient(AdContent adContent, Context context, String adType, Runnable onClick, Handler handler,
                       Runnable refreshTask, AdCallback callback) {
        this.adContent = adContent;
        this.context = context;
        this.adType = adType;
        this.onClick = onClick;
        this.handler = handler;
        this.refreshTask = refreshTask;
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return onPageClick();
    }

    /**
     * The String overload is the one older platform versions call, so both overloads route to the
     * same click handling.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return onPageClick();
    }

    /**
     * The clickSource passed is "0", so these clicks are never reported as coming from a video.
     */
    private boolean onPageClick() {
        adContent.clickAd = true;
        // With no handler there is no refresh to cancel, and refreshTask is removed only from the
        // given handler.
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
        new AdClickHandler(context, "0", adType).handleClick(adContent, onClick, false);
        AdTracker.trackClick(adContent);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // A null callback means nothing reacts to the page finishing.
        if (callback != null) {
            callback.enableClose();
        }
    }
}
