/*
 * Shows one native ad's content and reports what happens to it. An impression goes to the
 * listener, the impression trackers and AdEventLogger. Clicks on the registered views go through
 * AdClickHandler and AdTracker, and destroy frees the ad's resources. onAttached reports only
 * while adContent.AdImpressed is clear and the view is visible, and it then sets the flag.
 * setClickViews must run before clicks can reach handleAdClick.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import ads.rewarded.AttachAwareView;

import com.torrono.sdk.callback.NativeAdListener;
import com.torrono.sdk.response.AdContent;

import java.util.List;

import internal.ads.core.common.AdUtils;
import sdk.internal.core.ui.AdClickHandler;
import u58f.u58f.u58f.network.AdCache;
import u58f.u58f.u58f.network.AdEventLogger;
import u58f.u58f.u58f.network.AdTracker;

public class NativeAdLayout extends AttachAwareView {

    /**
     * Selects "1" or "0" as the mode string that handleAdClick passes to AdClickHandler.
     */
    public boolean clickModeFlag;

    public NativeAdListener adListener;
    public AdContent adContent;
    public ImageView imageView;
    public MediaView mediaView;

    public NativeAdLayout(Context context) {
        super(context);
    }

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void onViewClick(View v) {
        handleAdClick();
    }

    public NativeAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void setClickViews(MediaView mediaView, ImageView imageView, List<View> views) {
        this.imageView = imageView;
        this.mediaView = mediaView;
        // Each view gets the same listener, which replaces any click listener it already had.
        for (View view : views) {
            view.setOnClickListener(v -> onViewClick(v));
        }
    }

    /**
     * Notifies the listener, releases the media view and drops the cached image keyed by req_id.
     * adContent and the listener stay set.
     */
    public void destroy() {
        destroyed = true;
        if (adListener != null) {
            adListener.onAdDestroy();
        }

        if (mediaView != null) {
            mediaView.release();
        }

        if (adContent != null) {
            AdCache.imageCache.remove(adContent.req_id);
        }

    }

    @Override
    public void onAttached() {
        // For example, attaching while the view is GONE reports nothing. A later attach while
        // visible reports once.
        if (adContent != null && !adContent.AdImpressed && getVisibility() == VISIBLE) {
            if (this.adListener != null) {
                this.adListener.onAdExposure();
            }
            reportImpressions(adContent.imp_trackers);
            if (!AdUtils.isEmpty(adContent.imp_trackers)) {
                // reportImpressions runs even with empty trackers, but AdEventLogger is called
                // only when trackers exist.
                AdEventLogger.reportImpression(adContent, getContext(), "native", videoFlag(adContent));
            }
            adContent.AdImpressed = true;
        }
    }

    @Override
    public void onDetached() {
    }

    /**
     * Unlike onAttached, this reports exposure each time it runs, without checking the impressed
     * flag; it sets the flag so a later attach does not report the ad again.
     */
    @Override
    public void onReady() {
        if (this.adListener != null) {
            this.adListener.onAdExposure();
        }
        if (adContent != null) {
            reportImpressions(adContent.imp_trackers);
            adContent.AdImpressed = true;
        }
        if (adContent != null && !AdUtils.isEmpty(adContent.imp_trackers)) {
            AdEventLogger.reportImpression(adContent, getContext(), "native", videoFlag(adContent));
        }
    }

    /**
     * The two branches differ only in the mode string and the callback, and both callbacks fire
     * onAdClick. trackClick runs after handleClick in either mode.
     */
    public final void handleAdClick() {
        if (clickModeFlag) {
            new AdClickHandler(
                    getContext(),
                    "1",
                    "native"
            ).handleClick(adContent, () -> notifyAdClickFlagged(), false);
        } else {
            new AdClickHandler(
                    getContext(),
                    "0",
                    "native"
            ).handleClick(adContent, () -> notifyAdClickUnflagged(), false);
        }
        AdTracker.trackClick(adContent);
    }

    private void notifyAdClickFlagged() {
        if (adListener != null) {
            adListener.onAdClick();
        }
    }

    private void notifyAdClickUnflagged() {
        if (adListener != null) {
            adListener.onAdClick();
        }
    }

}
