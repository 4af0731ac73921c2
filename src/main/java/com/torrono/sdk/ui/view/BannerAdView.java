/*
 * Banner ad view that inflates a small or big layout, loads ads through a BannerAdPresenter and
 * its lazily created BannerAdLoader, and reports exposure, impressions and clicks. Once an ad is
 * shown, through onReady or onAttached, a one-second tick chain on the main-thread handler counts
 * down the ad's refresh_time, then bids and loads a new ad. A click sets clickAd, which cancels
 * the countdown and stops resume, attach and onReady from starting it again. Detach, stop and
 * destroy cancel pending ticks; destroy also releases the web view, the cached image and the
 * content.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.sdk.R;
import com.torrono.sdk.callback.AdBiddingListener;
import com.torrono.sdk.callback.BannerAdListener;
import com.torrono.sdk.response.AdContent;

import sdk.internal.core.ad.BannerAdLoader;
import internal.ads.core.common.AdUtils;
import sdk.internal.core.presenter.BannerAdPresenter;
import u58f.u58f.u58f.network.AdCache;
import u58f.u58f.u58f.network.AdTracker;
import u58f.u58f.u58f.network.AdEventLogger;
import sdk.internal.core.ui.AdClickHandler;
import ads.rewarded.AttachAwareView;
import sdk.internal.core.ads.webview.AdWebClient;

public class BannerAdView extends AttachAwareView {

    public static final int SMALL_LAYOUT = 0;
    public static final int BIG_LAYOUT = 1;

    /**
     * The presenter holds the context, unit id, listener and loader, and loadAd registers it as
     * the loader's listener.
     */
    public BannerAdPresenter adHelper;
    public AdContent adContent;
    public int bannerSize;
    public View rootView;
    public View adContainer;
    public AdWebView webView;
    public TextView titleView;
    public TextView descView;
    public TextView buttonView;
    public ImageView iconView;
    public ImageView imageView;
    /**
     * Seconds left before a refresh. Zero means no countdown is in progress, so scheduleRefresh
     * starts a fresh one.
     */
    public int refreshCountdown;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick lowers the count. With refresh_time 30 the first tick runs at once and
            // leaves 29, and the thirtieth tick, 29 seconds later, reaches zero and refreshes. At
            // zero the tick is not re-posted, so the chain ends with the count at zero.
            refreshCountdown--;
            if (refreshCountdown == 0) {
                if (adHelper.loader == null) {
                    adHelper.loader = new BannerAdLoader(adHelper.context, adHelper.unitId);
                }
                adHelper.loader.bidding(null);
                loadAd();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public BannerAdView(Context context) {
        // A view built in code passes null attrs down the chain, so bannerSize starts at
        // BIG_LAYOUT.
        this(context, null);
        setBannerSize(bannerSize);
        adHelper = new BannerAdPresenter(context, this);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        readAttributes(context, attrs);
        adHelper = new BannerAdPresenter(context, this);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        adHelper = new BannerAdPresenter(context, this);
    }

    public void resume() {
        // A null adContent, before a load or after destroy, or an ad that was clicked leaves
        // refresh off.
        if (adContent != null && !adContent.clickAd) {
            scheduleRefresh();
        }
    }

    public void stop() {
        handler.removeCallbacks(refreshRunnable);
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacks(refreshRunnable);
        adHelper.onAdClose();
        if (webView != null) {
            webView.destroy();
        }
        if (adContent != null) {
            // The cached image is keyed by the request id, so it is removed while the content is
            // still available, before the content is cleared.
            AdCache.imageCache.remove(adContent.req_id);
            adContent = null;
        }
    }

    private void onContainerClick(View view) {
        // clickAd blocks later refresh scheduling from resume, onAttached and onReady.
        adContent.clickAd = true;
        handler.removeCallbacks(refreshRunnable);

        // AdClickHandler calls back through dispatchAdClick, which fires the presenter's click
        // callback.
        new AdClickHandler(getContext(), "0", "banner").handleClick(adContent, this::dispatchAdClick, false);
        AdTracker.trackClick(adContent);
    }

    private void dispatchWebClick() {
        adHelper.onAdClick();
    }

    private void dispatchAdClick() {
        adHelper.onAdClick();
    }

    public void setAdListener(BannerAdListener adListener) {
        adHelper.listener = adListener;
    }

    public void loadAd() {
        // The loader is created once, on first use by loadAd, bidding, winBidding or a refresh
        // tick, from the presenter's context and unit id at that moment; later calls reuse it.
        if (adHelper.loader == null) {
            adHelper.loader = new BannerAdLoader(adHelper.context, adHelper.unitId);
        }
        adHelper.loader.setAdListener(adHelper);
        adHelper.loader.loadAd();
    }

    public void setAdUnitId(String adUnitId) {
        adHelper.unitId = adUnitId;
    }

    public void setBannerSize(int size) {
        bannerSize = size;
        // Old children are removed so the layouts don't stack. inflateLayout then points every
        // view field at the new layout.
        removeAllViews();
        inflateLayout(bannerSize);
    }

    public void bidding(AdBiddingListener adBiddingListener) {
        if (adHelper.loader == null) {
            adHelper.loader = new BannerAdLoader(adHelper.context, adHelper.unitId);
        }
        adHelper.loader.bidding(adBiddingListener);
    }

    public void winBidding() {
        if (adHelper.loader == null) {
            adHelper.loader = new BannerAdLoader(adHelper.context, adHelper.unitId);
        }
        adHelper.loader.winBidding();
    }

    @Override
    public void onAttached() {
        // Requires adContent to be set. Attaching restarts refresh unless the ad was clicked.
        if (!adContent.clickAd) {
            scheduleRefresh();
        }

        // AdImpressed limits reporting to once per content, and only while the view is VISIBLE.
        // The AdEventLogger impression is sent only when imp_trackers is not empty.
        if (!adContent.AdImpressed && getVisibility() == VISIBLE) {
            adHelper.onAdExposure();
            reportImpressions(adContent.imp_trackers);
            if (!AdUtils.isEmpty(adContent.imp_trackers)) {
                AdEventLogger.reportImpression(adContent, getContext(), "banner", videoFlag(adContent));
            }
            adContent.AdImpressed = true;
        }
    }

    @Override
    public void onDetached() {
        // Only pending ticks are cancelled and refreshCountdown is kept, so the next
        // scheduleRefresh carries on from the remaining count.
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Unlike onAttached, this path does not check visibility; it sets AdImpressed so a later attach
     * does not report the ad again.
     */
    @Override
    public void onReady() {
        adHelper.onAdExposure();
        reportImpressions(adContent.imp_trackers);
        if (!AdUtils.isEmpty(adContent.imp_trackers)) {
            AdEventLogger.reportImpression(adContent, getContext(), "banner", videoFlag(adContent));
        }
        adContent.AdImpressed = true;

        if (!adContent.clickAd) {
            scheduleRefresh();
        }
    }

    /**
     * A refresh_time of zero or less turns refresh off; a running countdown is kept rather than
     * restarted, and a pending tick is replaced, so only one tick chain runs.
     */
    public final void scheduleRefresh() {
        int interval = adContent.refresh_time;
        // A refresh_time of 0 means this ad never refreshes.
        if (interval > 0) {
            if (refreshCountdown == 0) {
                refreshCountdown = interval;
            }
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable);
        }
    }

    public void loadWebContent(String html) {
        webView.setVisibility(VISIBLE);
        webView.setWebViewClient(new AdWebClient(
                adContent,
                getContext(),
                "banner",
                this::dispatchWebClick,
                handler, refreshRunnable,
                null)
        );
        // consume move events so the banner content does not scroll
        webView.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // The HTML is loaded as UTF-8 with a null base URL, which Android treats as about:blank.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public final void inflateLayout(int bannerSize) {
        // Any size other than SMALL_LAYOUT (0) gets the big layout.
        int layoutResId = (bannerSize == SMALL_LAYOUT) ? R.layout.banner_small_layout : R.layout.banner_big_layout;
        rootView = LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        adContainer = rootView.findViewById(R.id.flat_ad_container);
        webView = rootView.findViewById(R.id.flat_ad_web_view);
        titleView = rootView.findViewById(R.id.flat_ad_tv_title);
        descView = rootView.findViewById(R.id.flat_ad_tv_desc);
        buttonView = rootView.findViewById(R.id.flat_ad_button);
        iconView = rootView.findViewById(R.id.flat_ad_iv_icon);
        imageView = rootView.findViewById(R.id.flat_ad_iv_image);
        // The ad container starts INVISIBLE, so it keeps its space in the layout but shows
        // nothing.
        adContainer.setVisibility(INVISIBLE);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{R.attr.banner_size});
        // BIG_LAYOUT is the default when the attribute is absent, which includes null attrs.
        bannerSize = typedArray.getInt(R.styleable.BannerAdView_banner_size, BIG_LAYOUT);
        // The two-argument constructor reads the attributes again after the three-argument one.
        removeAllViews();
        inflateLayout(bannerSize);
        typedArray.recycle();
    }

    public final void bindContainerClick() {
        // The listener must be set after inflateLayout, because adContainer comes from the current
        // layout. After setBannerSize the new container has no listener until this runs again.
        adContainer.setOnClickListener(this::onContainerClick);
    }
}
