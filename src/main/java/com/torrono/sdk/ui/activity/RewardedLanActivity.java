/*
 * Shows a full-screen rewarded ad for one unit. onCreate parses the ad content from the JSON
 * passed in the intent, takes the listener stored for that unit in the static cache, and binds
 * both to a RewardedAdView that becomes the whole content view. The stop, resume and destroy
 * callbacks are passed on to that view. Back navigation is held until the view reports that the
 * reward was earned; closing then notifies the listener, logs the close and drops the cached
 * listener.
 */
package com.torrono.sdk.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.torrono.sdk.builder.RewardedAd;
import com.torrono.sdk.callback.AdListener;
import com.torrono.sdk.callback.RewardedAdListener;
import com.torrono.sdk.response.AdContent;
import com.google.gson.Gson;

import u58f.u58f.u58f.network.AdEventLogger;
import ads.rewarded.RewardedAdView;

public class RewardedLanActivity extends AppCompatActivity {
    public RewardedAdView rewardedView;
    public AdContent adContent;
    public String unitId;
    public AdListener adListener;

    @Override
    public void onStop() {
        super.onStop();

        if (rewardedView != null) {
            rewardedView.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed while the reward is not yet earned, so the user cannot leave
        // before it. With no view the press goes straight to the close path.
        if (rewardedView != null && !rewardedView.rewardEarned) {
            return;
        }

        if (adListener != null) {
            adListener.onAdClose();
        }

        // report close event
        AdEventLogger.reportClose(adContent, RewardedLanActivity.this, "reward video");

        // Remove the listener for this unit
        RewardedAd.listenerCache.remove(unitId);

        // The superclass call comes last, so the listener callback, close logging and cache
        // removal all run before the activity finishes.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        unitId = getIntent().getStringExtra("UNIT_ID");
        String adContentValue = getIntent().getStringExtra("AD_CONTENT");
        adContent = new Gson().fromJson(adContentValue, AdContent.class);
        //create a new video view
        rewardedView = new RewardedAdView(this, null, 0);

        // Retrieve and apply the listener
        adListener = RewardedAd.listenerCache.get(unitId);
        // The stored listener must be a RewardedAdListener or this cast throws; a missing cache
        // entry is passed on as null.
        rewardedView.setAdListener((RewardedAdListener) adListener);

        FrameLayout.LayoutParams frParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        rewardedView.bindContent(adContent);
        setContentView(rewardedView, frParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rewardedView != null) {
            rewardedView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rewardedView != null) {
            rewardedView.resume();
        }
    }

}
