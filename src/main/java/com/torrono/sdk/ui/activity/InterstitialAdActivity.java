/*
 * Full-screen interstitial built from the AdContent JSON in the AD_CONTENT extra, using the
 * listener that InterstitialAd.listenerCache holds under UNIT_ID. Back closes it only when the
 * view allows this; it then reports the close and drops the cached listener. Lifecycle calls are
 * passed on to the view.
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
public class InterstitialAdActivity extends AppCompatActivity {

    public InterstitialAdView adView;

    public AdContent adContent;

    public String unitId;

    public AdListener adListener;

    @Override
    public void onBackPressed() {
        // Back does nothing while the view's closeEnabled is false; with no view it always closes.
        if (adView == null || adView.closeEnabled) {
            if (adListener != null) {
                adListener.onAdClose();
            }
            AdEventLogger.reportClose(adContent, this, "interstitial");
            // Removing the entry means the static map no longer holds this unit's listener.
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
        // Null if nothing is cached for this unit; it is passed to the view unchanged.
        adListener = InterstitialAd.listenerCache.get(unitId);
        adView.setAdListener(adListener);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The content is bound before the view becomes the content view.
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
