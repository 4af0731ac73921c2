/*
 * Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk), the host of the custom adapter: no registry
 * serves it, and it is not rebuilt. It has only the calls IronSourceManager makes, under the real SDK's public names,
 * and does the host's part for the one custom network it is configured with (setCustomNetwork stands in for the
 * dashboard's configuration): init loads the network's adapter classes by name
 * (com.ironsource.adapters.custom.<name in lower case>.<name>CustomAdapter and <name>CustomInterstitial) and initializes
 * the adapter; loadInterstitial, isInterstitialReady and showInterstitial call the interstitial's loadAd, isAdAvailable
 * and showAd with the network's AdData (appid, appToken, unitId) and forward its callbacks to the InterstitialListener.
 * There is no rewarded or banner network: rewarded video is never available and banners fail to load.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Locale;

public class IronSource {
    private static final String TAG = "IronSource";

    private static NetworkSettings network;
    private static Activity activity;
    private static AdData adData;
    private static BaseInterstitial<?> interstitial;
    private static boolean networkReady;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;

    /** Hands the custom interstitial's callbacks on to the app's listener. */
    private static final InterstitialAdListener FORWARD = new InterstitialAdListener() {
        public void onAdLoadSuccess() {
            interstitialListener.onInterstitialAdReady();
        }

        public void onAdLoadFailed(AdapterErrorType errorType, int errorCode, String errorMessage) {
            interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(errorCode, errorMessage));
        }

        public void onAdOpened() {
            interstitialListener.onInterstitialAdOpened();
        }

        public void onAdShowSuccess() {
            interstitialListener.onInterstitialAdShowSucceeded();
        }

        public void onAdShowFailed(int errorCode, String errorMessage) {
            interstitialListener.onInterstitialAdShowFailed(new IronSourceError(errorCode, errorMessage));
        }

        public void onAdClicked() {
            interstitialListener.onInterstitialAdClicked();
        }

        public void onAdClosed() {
            interstitialListener.onInterstitialAdClosed();
        }
    };

    /** The custom network to serve interstitials from (the real SDK reads it from its dashboard configuration). */
    public static void setCustomNetwork(NetworkSettings settings) {
        network = settings;
    }

    /** Starts a session: loads the custom network's classes anew and initializes its adapter. */
    public static void init(Activity activity, String appKey) {
        // Unlike the real SDK, which initializes with the app key, this stub only logs it.
        Log.i(TAG, "init " + appKey);
        IronSource.activity = activity;
        interstitial = null;
        networkReady = false;
        if (network == null) {
            return;
        }
        adData = new AdData(network.getSettings());
        String name = network.getProviderName();
        String classes = "com.ironsource.adapters.custom." + name.toLowerCase(Locale.ROOT) + "." + name;
        try {
            BaseAdapter adapter = (BaseAdapter) Class.forName(classes + "CustomAdapter").getConstructor().newInstance();
            interstitial = (BaseInterstitial<?>) Class.forName(classes + "CustomInterstitial")
                    .getConstructor(NetworkSettings.class).newInstance(network);
            adapter.init(adData, activity.getApplication(), () -> networkReady = true);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "init: no adapter for the network " + name, e);
        }
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        if (networkReady) {
            interstitial.loadAd(adData, activity, FORWARD);
        } else {
            interstitialListener.onInterstitialAdLoadFailed(noAds("no initialized network"));
        }
    }

    public static boolean isInterstitialReady() {
        return networkReady && interstitial.isAdAvailable(adData);
    }

    public static void showInterstitial() {
        if (isInterstitialReady()) {
            interstitial.showAd(adData, FORWARD);
        } else {
            interstitialListener.onInterstitialAdShowFailed(noAds("no interstitial ready"));
        }
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /** Always false: there is no rewarded network. */
    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    /**
     * Fails every time, unlike the real SDK, which shows an available ad.
     */
    public static void showRewardedVideo() {
        rewardedVideoListener.onRewardedVideoAdShowFailed(noAds("no rewarded network"));
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        // The size is ignored, unlike the real SDK, which lays the banner out at that size.
        return new IronSourceBannerLayout(activity);
    }

    /** Fails at once: there is no banner network. */
    public static void loadBanner(IronSourceBannerLayout banner) {
        banner.bannerListener.onBannerAdLoadFailed(noAds("no banner network"));
    }

    private static IronSourceError noAds(String why) {
        return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show: " + why);
    }
}
