package sdk.internal.core.presenter;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.torrono.sdk.callback.AdListener;
import com.torrono.sdk.callback.InteractiveAdListener;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.statics.ErrorCode;
import com.torrono.sdk.ui.view.InteractiveView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import ads.sdk.core.model.AdImageData;
import app.ads.bridge.JsAdBridge;
import internal.ads.core.common.web.WebViewRegistry;
import sdk.internal.core.ad.InteractiveAdLoader;
import sdk.internal.core.common.cache.InteractiveAdCache;
import u58f.u58f.u58f.network.AdCache;
import u58f.u58f.u58f.network.AdLogger;

/**
 * Shows what the loader loads in its InteractiveView: keeps the content in InteractiveAdCache's file,
 * builds the ad's page in a WebView with the JS bridge for InteractiveWebActivity, sets the icon;
 * forwards the callbacks to the InteractiveAdListener.
 */
public class InteractiveAdPresenter implements AdListener {
    /** The name the ad's page calls the bridge by (window.FlatAdBridge). */
    public static final String JS_NAME = "FlatAdBridge";
    /** Stored downloads are restored once per process, by the first loadAd. */
    public static boolean downloadsRestored;

    public InteractiveAdLoader loader;
    public final Context context;
    public final InteractiveView view;
    public String unitId;
    public InteractiveAdListener listener;
    /** The loaded content came from InteractiveAdCache's file. */
    public boolean fromCache;

    public InteractiveAdPresenter(Context context, InteractiveView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onAdLoadSuc() {
        AdContent content = loader.loadedContent;
        // Content read from the cache is not written back. A failed write only logs, and the ad
        // still shows.
        if (!fromCache) {
            try (FileOutputStream out = new FileOutputStream(InteractiveAdCache.getInstance().filePath)) {
                out.write(new Gson().toJson(content).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                AdLogger.logError("interactive ad not cached: " + e);
            }
        }
        // Reset so the next load is written to the file unless it is flagged again.
        fromCache = false;
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the page's navigations inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        // The bridge is added before loadUrl so the page can reach it on its first load.
        webView.addJavascriptInterface(new JsAdBridge(content, webView), JS_NAME);
        webView.loadUrl(content.link);
        // A later ad with the same req_id replaces this WebView in the registry.
        WebViewRegistry.getInstance().webViews.put(content.req_id, webView);

        view.adContent = content;
        AdImageData images = AdCache.imageCache.get(content.req_id);
        // The preloaded icon bitmap is preferred; otherwise the icon URL, then app_icon.
        if (images != null && images.icon != null) {
            view.setIconView(images.icon);
        } else {
            view.setIconView(content.icon != null ? content.icon.url : content.app_icon);
        }
        view.rootView.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onAdLoadSuc();
        }
        // exposure follows at once when the view is already attached, else when it attaches
        view.registerAttachListener();
    }

    @Override
    public void onAdLoadFail(ErrorCode errorCode) {
        if (listener != null) {
            listener.onAdLoadFail(errorCode);
        }
    }

    @Override
    public void onAdExposure() {
        if (listener != null) {
            listener.onAdExposure();
        }
    }

    @Override
    public void onAdClick() {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    @Override
    public void onAdClose() {
        if (listener != null) {
            listener.onAdClose();
        }
    }
}
