/*
 * Full-screen rewarded ad built from the AdContent JSON in the AD_CONTENT extra, using the
 * listener that RewardedAd.listenerCache holds under UNIT_ID. Back can close it only after the
 * view reports that the reward is earned; it then notifies the listener, reports the close and
 * removes the cached listener. Lifecycle calls are passed on to the view.
 */
package com.torrono.sdk.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.torrono.sdk.builder.RewardedAd;
import com.torrono.sdk.callback.AdListener;
import com.torrono.sdk.callback.RewardedAdListener;
import com.torrono.sdk.response.AdContent;
import com.google.gson.Gson;

import u58f.u58f.u58f.network.AdEventLogger;
import ads.rewarded.RewardedAdView;

public class RewardedActivity extends AppCompatActivity {

    public RewardedAdView adView;

    public String unitId;

    public AdContent adContent;

    public AdListener adListener;

    @Override
    public void onBackPressed() {
        // While a view exists, back is ignored until rewardEarned is true; with no view it closes
        // at once.
        if (adView != null) {
            if (adView.rewardEarned) {
                if (adListener != null) {
                    adListener.onAdClose();
                }
                AdEventLogger.reportClose(adContent, this, "reward video");
                // Removes this unit's listener from the shared static cache.
                RewardedAd.listenerCache.remove(unitId);
                super.onBackPressed();
            }
        } else {
            if (adListener != null) {
                adListener.onAdClose();
            }
            AdEventLogger.reportClose(adContent, this, "reward video");
            RewardedAd.listenerCache.remove(unitId);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unitId = getIntent().getStringExtra("UNIT_ID");
        String data = getIntent().getStringExtra("AD_CONTENT");
        adContent = new Gson().fromJson(data, AdContent.class);
        adView = new RewardedAdView(this, null, 0);
        adListener = RewardedAd.listenerCache.get(unitId);
        // The cached listener must be a RewardedAdListener, or this cast throws
        // ClassCastException; a null listener passes the cast.
        adView.setAdListener((RewardedAdListener) adListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The content is bound before the view is attached as the content view.
        adView.bindContent(adContent);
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
