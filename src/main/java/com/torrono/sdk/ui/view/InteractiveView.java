/*
 * Floating interactive ad made of an icon and a close button, in a layout that starts hidden.
 * loadAd restores saved downloads once per process, then either takes a recent ad from the file
 * cache or asks an InteractiveAdLoader for one. The InteractiveAdPresenter receives the load
 * result and the exposure, click and close callbacks. Tapping the icon records a click and opens
 * the ad. Tapping close hides the view, logs a close and sends a close event, marks the view
 * destroyed, and frees the ad's cached web view and its content.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.R;
import com.torrono.sdk.builder.BaseAd;
import com.torrono.sdk.callback.InteractiveAdListener;
import com.torrono.sdk.response.AdContent;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import sdk.internal.core.ad.InteractiveAdLoader;
import internal.ads.core.common.AdUtils;
import sdk.internal.core.common.cache.InteractiveAdCache;
import internal.ads.core.common.web.WebViewRegistry;
import sdk.internal.core.download.DownloadManager;
import app.ads.core.download.task.DownloadItem;
import internal.ads.core.base.store.DownloadStore;
import internal.ads.core.base.net.AdRequest;
import sdk.internal.core.net.EventCallback;
import sdk.internal.core.presenter.InteractiveAdPresenter;
import u58f.u58f.u58f.network.AdTracker;
import u58f.u58f.u58f.network.AdEventLogger;
import u58f.u58f.u58f.network.AdLogger;
import sdk.internal.core.ui.AdClickHandler;
import ads.rewarded.AttachAwareView;

public class InteractiveView extends AttachAwareView {

    public ImageView closeView;
    public ImageView iconView;
    public AdContent adContent;
    public View rootView;
    /**
     * Set by every setIconView overload, even when there is no icon view to update.
     */
    public boolean iconSet;

    public InteractiveAdPresenter adPresenter;

    public InteractiveView(Context context) {
        super(context);
        adPresenter = new InteractiveAdPresenter(context, this);
        initView();
    }

    public InteractiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adPresenter = new InteractiveAdPresenter(context, this);
        initView();
    }

    public InteractiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adPresenter = new InteractiveAdPresenter(context, this);
        initView();
    }

    private void onIconClick(View view) {
        // Marks the ad as clicked before the click handler and the click tracker run.
        adContent.clickAd = true;

        new AdClickHandler(getContext(), "0", "interactive").handleClick(adContent, this::dispatchAdClick, true);
        AdTracker.trackClick(adContent);
    }

    private void onCloseClick(View view) {
        rootView.setVisibility(GONE);

        // report close event
        AdEventLogger.reportClose(adContent, getContext(), "interactive");

        // send close ev to ad server
        HashMap<String, String> map = new HashMap<>();
        // These ad-specific fields form the close event, sent together with the common fields
        // added below.
        map.put("action", "close_intr");
        map.put("unitid", adContent.unitid);
        map.put("website_id", adContent.websiteId);

        HashMap<String, String> commonParams = new HashMap<>();
        AdUtils.putCommonFields(commonParams, getContext());
        new AdRequest<>(AdUtils.behaviorUrl)
                .withParams(commonParams).withParams(map).execute(new EventCallback());

        // The view is marked destroyed and the presenter is told of the close before the ad
        // content is released below.
        destroyed = true;
        adPresenter.onAdClose();

        // release the cached web view and the ad content
        WebViewRegistry webViewCache = WebViewRegistry.getInstance();
        String reqId = adContent.req_id;
        // Web views are cached by request id in a shared registry. This one is destroyed and
        // removed so the registry no longer holds it.
        WebView webView = webViewCache.webViews.get(reqId);
        if (webView != null) {
            webView.destroy();
            webViewCache.webViews.remove(reqId);
        }
        adContent = null;
    }

    private void dispatchAdClick() {
        adPresenter.onAdClick();
    }

    public void setAdListener(InteractiveAdListener adListener) {
        adPresenter.listener = adListener;
    }

    public void setAdUnitId(String unitId) {
        adPresenter.unitId = unitId;
    }

    public void setCacheTime(long cacheTime) {
        // The cache is a singleton, so this value applies to every InteractiveView. loadAd
        // compares it with the cache file's age in milliseconds.
        InteractiveAdCache.getInstance().cacheTime = cacheTime;
    }

    public void loadAd() {
        InteractiveAdPresenter presenter = adPresenter;
        // restore saved download tasks once per process
        if (!InteractiveAdPresenter.downloadsRestored) {
            DownloadManager downloadManager = DownloadManager.Holder.INSTANCE;
            // Restored downloads are saved to a download folder under the app's files directory.
            downloadManager.folder = FlatAdSDK.appContext.getFilesDir().getAbsolutePath() + "/download";
            downloadManager.threadPool.corePoolSize = 3;
            DownloadManager.restore(DownloadStore.Holder.instance.getDownloads());
            for (Map.Entry<String, DownloadItem> entry : downloadManager.taskMap.entrySet()) {
                DownloadItem task = entry.getValue();
                if (task == null) {
                    Log.w("OkGo", "can't find task with tag = " + entry.getKey());
                    continue;
                }
                // First pass: every restored task whose status is not 2 is started. The second
                // loop then starts the tasks with status 2.
                if (task.info.status != 2) {
                    task.start();
                }
            }
            for (Map.Entry<String, DownloadItem> entry : downloadManager.taskMap.entrySet()) {
                DownloadItem task = entry.getValue();
                if (task == null) {
                    Log.w("OkGo", "can't find task with tag = " + entry.getKey());
                    continue;
                }
                if (task.info.status == 2) {
                    task.start();
                }
            }
            InteractiveAdPresenter.downloadsRestored = true;
        }
        if (presenter.loader == null) {
            presenter.loader = new InteractiveAdLoader(presenter.context, presenter.unitId);
        }
        BaseAd ad = presenter.loader;
        // Before a reload, the web view cached for the previously loaded ad is destroyed and
        // removed from the registry.
        if (ad.loadedContent != null) {
            WebViewRegistry webViewCache = WebViewRegistry.getInstance();
            String reqId = ad.loadedContent.req_id;
            WebView webView = webViewCache.webViews.get(reqId);
            if (webView != null) {
                webView.destroy();
                webViewCache.webViews.remove(reqId);
            }
        }
        presenter.loader.setAdListener(presenter);

        // use the cached ad while it is younger than the cache time
        InteractiveAdCache adCache = InteractiveAdCache.getInstance();
        File file = new File(adCache.filePath);
        AdContent content;
        try {
            // A cache hit needs the file to exist and be no older than cacheTime. With cacheTime
            // 600000, a file written 300000 ms ago is used and one written 700000 ms ago is not.
            // Any read or parse error counts as a miss and leads to a network load.
            if (file.exists() && System.currentTimeMillis() - file.lastModified() <= adCache.cacheTime) {
                content = new Gson().fromJson(AdUtils.readFile(file), AdContent.class);
            } else {
                content = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            content = null;
        }
        if (content != null) {
            AdLogger.log(Log.INFO, AdLogger.TAG, "interactive ad cache shot!");
            // On a hit the loader's network load is skipped: the content is placed on the loader,
            // fromCache is flagged, and success is reported directly.
            presenter.loader.loadedContent = content;
            presenter.fromCache = true;
            presenter.onAdLoadSuc();
        } else {
            presenter.loader.loadAd();
        }
    }

    @Override
    public void onAttached() {
        // no impl here.
    }

    @Override
    public void onDetached() {
        // no impl here.
    }

    public void setIconView(Bitmap icon) {
        iconSet = true;
        if (iconView != null) {
            iconView.setImageBitmap(icon);
        }
    }

    public void setIconView(Drawable iconDrawable) {
        iconSet = true;
        if (iconView != null) {
            iconView.setImageDrawable(iconDrawable);
        }
    }

    public void setIconView(String iconUrl) {
        iconSet = true;
        if (iconView != null) {
            // Glide is tied to the application context, so the request follows the application's
            // lifecycle rather than this view's.
            Glide.with(FlatAdSDK.appContext)
                    .load(iconUrl)
                    .into(iconView);
        }
    }

    @Override
    public void onReady() {
        // There is no once-only flag here, so every onReady call reports exposure and impressions
        // again.
        adPresenter.onAdExposure();

        AdEventLogger.reportImpression(adContent, getContext(), "interactive", videoFlag(adContent));
        reportImpressions(adContent.imp_trackers);
    }

    public final void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.interactive_layout, this, true);
        iconView = rootView.findViewById(R.id.flat_ad_iv_icon);
        closeView = rootView.findViewById(R.id.flat_ad_iv_close);

        // The layout starts GONE; onCloseClick sets it GONE again after a close.
        rootView.setVisibility(GONE);

        iconView.setOnClickListener(this::onIconClick);
        closeView.setOnClickListener(this::onCloseClick);
    }
}
