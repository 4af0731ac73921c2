/*
 * A lazily created singleton that registers itself as ironSource's interstitial and rewarded
 * listener, and as the listener of the one banner it creates. It turns the SDK's callbacks into
 * result codes for AdManager. Each interstitial outcome goes through interstitialDone, which also
 * requests the next load. The rewarded flag is cleared before each show, set by the reward
 * callback, and read on close. Banner visibility depends on two pieces of state, load status and
 * bannerState, and updateBanner recomputes it whenever either changes. init must run before any
 * show call, because mAct and the listeners are set there.
 */
package com.quarotra.thirdParty;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * The game's ads through ironSource mediation. Each show reports its outcome once through
 * AdManager.callResultAd: 1 rewarded, 2 no reward, 3 interstitial shown and closed, 4 interstitial not shown.
 */
public class IronSourceManager implements InterstitialListener, RewardedVideoListener, BannerListener {
    /**
     * Passed as the app key to IronSource.init.
     */
    public static final String APP_KEY = "idle-restaurant-ironsource";

    private static final String TAG = "IronSourceManager";
    private static IronSourceManager mIronSourceManager;

    /**
     * Keeps the last show or hide request, so a banner that finishes loading after hideBannerAd
     * stays hidden.
     */
    private final AdsStateHelper bannerState = new AdsStateHelper();
    private Activity mAct;
    private IronSourceBannerLayout banner;
    private boolean bannerLoaded;
    /**
     * Set between showRewardedVideo and the close, and read only when the video closes.
     */
    private boolean rewarded;

    public static IronSourceManager getInstance() {
        if (mIronSourceManager == null) {
            mIronSourceManager = new IronSourceManager();
        }
        return mIronSourceManager;
    }

    /** Starts mediation and loads the first interstitial. */
    public void init(Activity activity) {
        mAct = activity;
        IronSource.setInterstitialListener(this);
        IronSource.setRewardedVideoListener(this);
        IronSource.init(activity, APP_KEY);
        IronSource.loadInterstitial();
    }

    public void showIntertitialAd() {
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            // An interstitial that is not ready counts as outcome 4 at once, and interstitialDone
            // asks for another load.
            interstitialDone(4);
        }
    }

    public void showRewardAd() {
        if (IronSource.isRewardedVideoAvailable()) {
            // Cleared before each show so that an earlier video's reward does not carry over.
            rewarded = false;
            IronSource.showRewardedVideo();
        } else {
            // An unavailable video reports 2 at once, the same as a video closed without reward.
            // No load is requested here.
            AdManager.getInstance().callResultAd(2);
        }
    }

    /**
     * Shows a banner at the bottom (position 1) or the top, margin pixels from that edge; it stays hidden until it
     * has loaded and while the state is not "show".
     */
    public void showBannerAd(int position, int margin) {
        bannerState.switchState(AdsStateHelper.AdState.show);
        // Only the first call creates and loads the banner. Later calls with another position or
        // margin keep the first layout and change only visibility.
        if (banner == null) {
            banner = IronSource.createBanner(mAct, ISBannerSize.BANNER);
            banner.setBannerListener(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, position == 1 ? Gravity.BOTTOM : Gravity.TOP);
            // Both margins get the value, but only the margin on the gravity's edge moves the
            // banner.
            params.topMargin = params.bottomMargin = margin;
            mAct.addContentView(banner, params);
            bannerLoaded = false;
            IronSource.loadBanner(banner);
        }
        updateBanner();
    }

    public void hideBannerAd() {
        bannerState.switchState(AdsStateHelper.AdState.hide);
        updateBanner();
    }

    private void updateBanner() {
        if (banner != null) {
            // Example: showBannerAd before the load completes leaves the banner GONE.
            // onBannerAdLoaded then makes it VISIBLE, unless hideBannerAd was called in between.
            banner.setVisibility(bannerLoaded && bannerState.isShowState() ? View.VISIBLE : View.GONE);
        }
    }

    /** Reports the interstitial's outcome and loads the next one. */
    private void interstitialDone(int result) {
        AdManager.getInstance().callResultAd(result);
        IronSource.loadInterstitial();
    }

    @Override
    public void onInterstitialAdReady() {
        Log.i(TAG, "interstitial ready");
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
        Log.w(TAG, "interstitial load failed: " + error);
    }

    @Override
    public void onInterstitialAdOpened() {
        Log.i(TAG, "interstitial opened");
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        Log.i(TAG, "interstitial shown");
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
        Log.w(TAG, "interstitial show failed: " + error);
        interstitialDone(4);
    }

    @Override
    public void onInterstitialAdClicked() {
        Log.i(TAG, "interstitial clicked");
    }

    @Override
    public void onInterstitialAdClosed() {
        interstitialDone(3);
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        // This only records the reward; AdManager hears of it when the video closes.
        rewarded = true;
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        Log.w(TAG, "rewarded video show failed: " + error);
        AdManager.getInstance().callResultAd(2);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Reports 1 only if the reward callback came before the close.
        AdManager.getInstance().callResultAd(rewarded ? 1 : 2);
    }

    @Override
    public void onBannerAdLoaded() {
        bannerLoaded = true;
        updateBanner();
    }

    /** Drops the banner, so that the next showBannerAd tries again. */
    @Override
    public void onBannerAdLoadFailed(IronSourceError error) {
        Log.w(TAG, "banner load failed: " + error);
        ((ViewGroup) banner.getParent()).removeView(banner);
        banner = null;
    }
}
