package com.ironsource.adapters.custom.torrono;

import android.app.Activity;

import com.torrono.sdk.builder.InterstitialAd;
import com.torrono.sdk.statics.ErrorCode;
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;

/**
 * Keeps only the most recent load; each loadAd call replaces the previous ad and its listener.
 */
public class TorroNoCustomInterstitial extends BaseInterstitial<TorroNoCustomAdapter> {
    private InterstitialAd interstitialAd;
    private Activity mActivity;

    public TorroNoCustomInterstitial(NetworkSettings networkSettings) {
        super(networkSettings);
    }


    @Override
    public void showAd(AdData adData, InterstitialAdListener interstitialAdListener) {
        // Nothing is sent to the listener when no ready ad exists, so a show without a loaded ad
        // gets no callback.
        if (isAdAvailable(adData)) {
            if (interstitialAd != null) interstitialAd.show();
        }
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public void loadAd(AdData adData, Activity activity,
                       final InterstitialAdListener interstitialAdListener) {
        this.mActivity = activity;
        // A new ad object per load means a ready ad from an earlier load is dropped and
        // isAdAvailable reflects only this one.
        interstitialAd = new InterstitialAd(activity, adData.getString("unitId"));
        interstitialAd.setAdListener(new com.torrono.sdk.callback.InterstitialAdListener() {
            @Override
            public void onAdLoadSuc() {
                interstitialAdListener.onAdLoadSuccess();
            }

            @Override
            public void onAdLoadFail(ErrorCode errorCode) {
                // Every load failure is reported with the expired-ad error type, passing the
                // network's own code and message.
                interstitialAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_AD_EXPIRED, errorCode.getCode(), errorCode.getMsg());

            }

            // One exposure event produces both opened and show-success callbacks, in that order.
            @Override
            public void onAdExposure() {
                interstitialAdListener.onAdOpened();
                interstitialAdListener.onAdShowSuccess();
            }

            @Override
            public void onAdClick() {
                interstitialAdListener.onAdClicked();
            }

            @Override
            public void onAdClose() {
                interstitialAdListener.onAdClosed();

            }
        });
        interstitialAd.loadAd();
    }
}
