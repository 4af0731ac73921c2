/*
 * Shared loading and bidding flow for ad formats; subclasses set adFormat and turn content into
 * callbacks. bidding requests an ad without delivering it: the result is kept in the static
 * contentCache under unitId and its bid price is reported. A later loadAd delivers that cached
 * content, and winBidding requests its win URL. If nothing is cached, loadAd requests and delivers
 * directly.
 */
package com.torrono.sdk.builder;

import android.content.Context;

import com.torrono.sdk.callback.AdBiddingListener;
import com.torrono.sdk.callback.AdLoadListener;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.statics.ErrorCode;

import java.util.HashMap;
import java.util.Map;

import internal.ads.core.base.net.AdRequest;
import internal.ads.core.bid.WinNoticeListener;
import ad.loader.AdLoader;

public abstract class BaseAd {

    /**
     * Static, so all instances with the same unitId read and replace the same entry.
     */
    public static Map<String, AdContent> contentCache = new HashMap<>();

    public AdLoader request;

    public AdBiddingListener biddingListener;

    public String unitId;

    public AdContent loadedContent;

    public final Context context;

    public String adFormat;

    public BaseAd(Context context, String unitId) {
        this.unitId = unitId;
        this.context = context;
    }

    public void bidding(AdBiddingListener listener) {
        biddingListener = listener;
        if (listener != null) {
            requestAd(false);
        }
    }

    /**
     * Stays true after the cache entry is used up, because loadedContent is kept.
     */
    public boolean isReady() {
        if (loadedContent == null) {
            return false;
        }
        return loadedContent.isLoad;
    }

    public void loadAd() {
        // The entry is removed after delivery, so a second loadAd makes a new request.
        if (contentCache.get(unitId) != null) {
            onContentLoaded(contentCache.get(unitId));
            contentCache.remove(unitId);
        } else {
            requestAd(true);
        }
    }

    public abstract void onContentLoaded(AdContent adContent);

    public abstract void onContentFailed(ErrorCode errorCode);

    public class LoadListener implements AdLoadListener {

        /**
         * False for bidding: the result is cached and reported to the bidding listener but not
         * passed on to onContentLoaded or onContentFailed.
         */
        public boolean deliver;

        public LoadListener(boolean deliver) {
            this.deliver = deliver;
        }

        @Override
        public void onLoadFail(ErrorCode errorCode) {
            if (biddingListener != null) {
                biddingListener.getBidding(false, 0.0f);
            }
            if (deliver) {
                onContentFailed(errorCode);
            }
        }

        @Override
        public void onLoadSuc(AdContent adContent) {
            adContent.isLoad = true;
            loadedContent = adContent;
            contentCache.put(unitId, adContent);
            if (biddingListener != null) {
                biddingListener.getBidding(true, adContent.bid_price);
            }
            if (deliver) {
                contentCache.remove(unitId);
                onContentLoaded(adContent);
            }
        }
    }

    public void winBidding() {
        // Needs an earlier requestAd and cached content with a win URL; after loadAd has removed
        // the entry, this does nothing.
        if (request == null || contentCache.get(unitId) == null || contentCache.get(unitId).win_nurl == null) {
            return;
        }
        new AdRequest<>(contentCache.get(unitId).win_nurl).execute(new WinNoticeListener(this));
    }

    public void requestAd(boolean deliver) {
        AdLoader.Builder builder = new AdLoader.Builder(context, unitId, adFormat);
        builder.listener = new LoadListener(deliver);
        request = builder.build();
    }
}
