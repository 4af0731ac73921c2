/*
 * Wraps a TorroNo interstitial for ironSource mediation. loadAd builds a fresh ad for the unit id
 * and passes its load, exposure, click and close callbacks to the mediation listener.
 * isAdAvailable checks that ad's readiness. showAd needs an earlier loadAd, and either shows the
 * ad or reports a no-data failure.
 */
package com.ironsource.adapters.custom.torrono;

import android.app.Activity;

import com.torrono.sdk.builder.InterstitialAd;
import com.torrono.sdk.statics.ErrorCode;
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;

public class TorroNoCustomInterstitial extends BaseInterstitial<TorroNoCustomAdapter> {
    /**
     * Replaced on each loadAd, so only the latest load is checked or shown.
     */
    private InterstitialAd interstitialAd;
    private Activity mActivity;

    public TorroNoCustomInterstitial(NetworkSettings networkSettings) {
        super(networkSettings);
    }


    @Override
    public void showAd(AdData adData, InterstitialAdListener interstitialAdListener) {
        // A show without a ready ad is reported as failed.
        if (isAdAvailable(adData)) {
            if (interstitialAd != null) interstitialAd.show();
        } else {
            // The failure carries the SDK's no-data code and message, for example when showAd
            // comes before any loadAd and interstitialAd is still null.
            interstitialAdListener.onAdShowFailed(ErrorCode.FLATErrorCodeNoAdData.getCode(), ErrorCode.FLATErrorCodeNoAdData.getMsg());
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
        // The unit id is read from the ad data under the key unitId, and the activity serves as
        // the ad's context.
        interstitialAd = new InterstitialAd(activity, adData.getString("unitId"));
        interstitialAd.setAdListener(new com.torrono.sdk.callback.InterstitialAdListener() {
            @Override
            public void onAdLoadSuc() {
                interstitialAdListener.onAdLoadSuccess();
            }

            @Override
            public void onAdLoadFail(ErrorCode errorCode) {
                // No ad data is a no-fill, any other failure an internal error; both pass the
                // network's own code and message.
                interstitialAdListener.onAdLoadFailed(errorCode == ErrorCode.FLATErrorCodeNoAdData
                        ? AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL : AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                        errorCode.getCode(), errorCode.getMsg());

            }

            // Exposure is the only event reported as both opened and show success; showAd itself
            // reports no success.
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
        // Loading starts only after the listener is attached, so load results reach the mediation
        // listener.
        interstitialAd.loadAd();
    }
}
