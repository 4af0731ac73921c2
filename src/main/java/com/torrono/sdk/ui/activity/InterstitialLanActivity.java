/*
 * Interstitial screen with the same flow: AdContent is parsed from the AD_CONTENT JSON extra and
 * the listener is looked up in InterstitialAd.listenerCache by UNIT_ID. Back is honoured only once
 * the view permits closing, and it then reports the close and clears the cached listener. Resume,
 * stop and destroy are passed on to the view.
 */
package com.torrono.sdk.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.torrono.sdk.builder.InterstitialAd;
import com.torrono.sdk.callback.AdListener;
import com.torrono.sdk.response.AdContent;
import com.google.gson.Gson;

import u58f.u58f.u58f.network.AdEventLogger;
import ads.rewarded.InterstitialAdView;

/**
 * interstitial ad activity
 */
public class InterstitialLanActivity extends AppCompatActivity {

    public InterstitialAdView adView;

    public AdContent adContent;

    public AdListener adListener;

    public String unitId;

    @Override
    public void onBackPressed() {
        // When closeEnabled is false, back is swallowed; a missing view means back always closes.
        if (adView == null || adView.closeEnabled) {
            if (adListener != null) {
                adListener.onAdClose();
            }
            AdEventLogger.reportClose(adContent, this, "interstitial");
            // Clears this unit's listener from the shared static cache.
            InterstitialAd.listenerCache.remove(unitId);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unitId = getIntent().getStringExtra("UNIT_ID");
        String contentJson = getIntent().getStringExtra("AD_CONTENT");
        adContent = new Gson().fromJson(contentJson, AdContent.class);
        adView = new InterstitialAdView(this, null, 0);
        // May be null when no listener is cached; the view receives it unchanged.
        adListener = InterstitialAd.listenerCache.get(unitId);
        adView.setAdListener(adListener);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // showAd runs before setContentView attaches the view.
        adView.showAd(adContent);
        setContentView(adView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adView != null) {
            adView.stop();
        }
    }
}
