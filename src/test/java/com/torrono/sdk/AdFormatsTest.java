/*
 * Exercises each ad format from end to end under Robolectric. A unit is loaded from the test
 * server and shown through show() or a view, then the test drives the activity or view it produced
 * with clicks, back presses, main-looper time and hand-fired media or WebView callbacks. One
 * Recorder serves as the listener for every format and keeps callbacks in arrival order, so most
 * tests assert an exact event sequence. Countdowns and refresh timers run on the paused main
 * looper and advance only through idle or idleFor. Server hit counts taken before an action and
 * compared after it show which tracking requests the action caused.
 */
package com.torrono.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.torrono.sdk.builder.InterstitialAd;
import com.torrono.sdk.builder.RewardedAd;
import com.torrono.sdk.callback.BannerAdListener;
import com.torrono.sdk.callback.InteractiveAdListener;
import com.torrono.sdk.callback.InterstitialAdListener;
import com.torrono.sdk.callback.NativeAdListener;
import com.torrono.sdk.callback.RewardedAdListener;
import com.torrono.sdk.response.Ad;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.statics.ErrorCode;
import com.torrono.sdk.ui.activity.InterstitialAdActivity;
import com.torrono.sdk.ui.activity.InterstitialLanActivity;
import com.torrono.sdk.ui.activity.RewardedActivity;
import com.torrono.sdk.ui.view.AdMediaView;
import com.torrono.sdk.ui.view.BannerAdView;
import com.torrono.sdk.ui.view.NativeAdLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adsdk.builder.core.base.ListenerBaseAd;
import ads.rewarded.InterstitialAdView;
import ads.rewarded.RewardedAdView;
import app.ui.dialog.RewardDialog;
import app.ui.list.AdListAdapter;
import u58f.u58f.u58f.network.AdCache;

@RunWith(RobolectricTestRunner.class)
public class AdFormatsTest extends TorronoTestSupport {

    /** Every callback of every format, in order. */
    static class Recorder implements InterstitialAdListener, RewardedAdListener, BannerAdListener, NativeAdListener,
            InteractiveAdListener {
        /**
         * Callback names in arrival order; the two load overloads both record "load", so a test
         * can wait on a load of any format in the same way.
         */
        final List<String> events = new ArrayList<>();

        public void onAdLoadSuc() {
            events.add("load");
        }

        public void onAdLoadSuc(Ad ad) {
            events.add("load");
        }

        public void onAdLoadFail(ErrorCode errorCode) {
            // The error code stays in the entry, so a failed load never satisfies a wait on
            // "load".
            events.add("fail " + errorCode);
        }

        public void onAdExposure() {
            events.add("exposure");
        }

        public void onAdClick() {
            events.add("click");
        }

        public void onAdClose() {
            events.add("close");
        }

        public void onAdDestroy() {
            events.add("destroy");
        }

        public void onUserEarnedReward() {
            events.add("reward");
        }

        int count(String event) {
            // Counts one kind of entry, for callbacks that repeat, such as loads of a refreshing
            // banner.
            return Collections.frequency(events, event);
        }
    }

    final Recorder recorder = new Recorder();
    /**
     * Timers the code under test posts to the main looper run only when a test idles this shadow.
     */
    final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    /** Loads the ad and shows it; returns the intent of the activity that show() started. */
    Intent loadAndShow(ListenerBaseAd ad, Runnable show) {
        // The listener goes on before loadAd so the load callback is recorded. show runs only
        // after the load, and the started intent is read from the application's shadow because the
        // ad was built with app.
        ad.setAdListener(recorder);
        ad.loadAd();
        await(() -> recorder.events.contains("load"));
        show.run();
        return shadowOf(app).getNextStartedActivity();
    }

    Intent interstitial(String unitId) {
        InterstitialAd ad = new InterstitialAd(app, unitId);
        return loadAndShow(ad, ad::show);
    }

    Intent rewarded(String unitId) {
        RewardedAd ad = new RewardedAd(app, unitId);
        return loadAndShow(ad, ad::show);
    }

    /** Robolectric plays no video: calls the player's prepared callback, as a real VideoView would. */
    VideoView startVideo(AdMediaView media) {
        // Expects the media view's first child to be the VideoView the ad added.
        VideoView video = (VideoView) media.getMediaView().getChildAt(0);
        // null is passed as the MediaPlayer; the idle that follows runs whatever the prepared
        // handler posted, such as countdown ticks.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        looper.idle();
        return video;
    }

    RewardDialog dialog(RewardedActivity activity) {
        // Idling first lets the dialog's fragment transaction commit, so findFragmentByTag can
        // find it under "close".
        looper.idle();
        return (RewardDialog) activity.getSupportFragmentManager().findFragmentByTag("close");
    }

    Activity host() {
        // A plain resumed activity that hosts views and records the activities they start.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A click on a NativeAdLayout showing the unit's content; returns what it opened. */
    Intent click(Activity host, String unitId) {
        // Each call loads the unit again, and setClickViews makes the layout itself the clickable
        // view, so performClick goes through the ad's click handling.
        NativeAdLayout layout = new NativeAdLayout(host);
        layout.adContent = load(unitId).ad.loadedContent;
        layout.setAdListener(recorder);
        layout.setClickViews(null, null, Collections.singletonList(layout));
        layout.performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    static void addViewer(ShadowPackageManager packageManager, String packageName, String scheme) {
        // Registers a made-up app whose activity handles ACTION_VIEW for one scheme, so intents
        // with that scheme resolve once activity checking is on.
        ComponentName viewer = new ComponentName(packageName, packageName + ".Viewer");
        packageManager.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packageManager.addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void interstitialShowsItsContentAndClosesAfterTheCountdown() {
        // Counting impressions before the show lets the final await find a new hit caused by this
        // exposure.
        int impressions = server.hits("/torrono/imp/interstitial_static").size();
        Intent intent = interstitial("interstitial_static");
        assertEquals(InterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
        InterstitialAdActivity activity = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
        InterstitialAdView view = activity.adView;
        assertEquals("Static Title", view.titleView.getText().toString());
        assertEquals("Play", view.buttonView.getText().toString());
        ImageView image = (ImageView) view.mediaView.getMediaView().getChildAt(0);
        // The ImageView must show the very Bitmap cached for this request id, as assertSame checks
        // identity.
        assertSame(AdCache.imageCache.get("req-inter-static").image, ((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals("3 seconds", view.countDownView.getText().toString());

        // The countdown reads 3 seconds, so this click comes before close is enabled and must be
        // ignored.
        View close = view.findViewById(R.id.flat_layout_close);
        close.performClick();
        assertFalse(activity.isFinishing());
        // Three seconds of looper time run the countdown to zero, after which the same click
        // finishes the activity.
        looper.idleFor(Duration.ofSeconds(3));
        close.performClick();
        assertTrue(activity.isFinishing());
        // One exposure and one close; the ignored early click adds no event.
        assertEquals(Arrays.asList("load", "exposure", "close"), recorder.events);
        await(() -> server.hits("/torrono/imp/interstitial_static").size() > impressions);
    }

    @Test
    public void rewardedVastCountsDownToTheRewardAndAsksBeforeAnEarlyClose() {
        // Reward notifications before the show, so exactly one more can be checked.
        int notifications = server.hits("/torrono/reward/rewarded_vast").size();
        Intent intent = rewarded("rewarded_vast");
        assertEquals(RewardedActivity.class.getName(), intent.getComponent().getClassName());
        RewardedActivity activity = Robolectric.buildActivity(RewardedActivity.class, intent).setup().get();
        RewardedAdView view = activity.adView;
        startVideo(view.adMediaView);
        // reward_info.remain_sec is 30, the video lasts 5 s
        assertEquals("5 seconds Remaining", view.countdownView.getText().toString());
        // Close during playback opens the confirm dialog; resume dismisses it and the video goes
        // on.
        view.findViewById(R.id.flat_layout_close).performClick();
        dialog(activity).requireView().findViewById(R.id.flat_resume).performClick();
        // Four of the five seconds pass with no reward and no finish; the fifth brings the reward.
        looper.idleFor(Duration.ofSeconds(4));
        assertFalse(activity.isFinishing());
        assertFalse(view.rewardEarned);
        looper.idleFor(Duration.ofSeconds(1));
        await(() -> recorder.events.contains("reward"));
        // The reward is reported to the server exactly once.
        assertEquals(notifications + 1, server.hits("/torrono/reward/rewarded_vast").size());
        // A click on the portrait area counts as an ad click; after the reward, close finishes at
        // once, with no dialog.
        view.findViewById(R.id.flat_portrait).performClick();
        view.findViewById(R.id.flat_layout_close).performClick();
        assertTrue(activity.isFinishing());

        // A second activity from the same intent shows the same loaded ad again, which adds a
        // second exposure.
        RewardedActivity early = Robolectric.buildActivity(RewardedActivity.class, intent).setup().get();
        startVideo(early.adView.adMediaView);
        early.adView.findViewById(R.id.flat_layout_close).performClick();
        assertFalse(early.isFinishing());
        // Confirming with flat_sure ends the early close: the activity finishes and no reward is
        // added.
        dialog(early).requireView().findViewById(R.id.flat_sure).performClick();
        assertTrue(early.isFinishing());
        // First show: load, exposure, reward, click, close; second show: exposure, close with no
        // reward.
        assertEquals(Arrays.asList("load", "exposure", "reward", "click", "close", "exposure", "close"), recorder.events);
    }

    @Test
    public void bannerBindsReportsExposureWhenAttachedAndRefreshesUntilClicked() {
        Activity host = host();
        BannerAdView banner = new BannerAdView(host);
        banner.setAdUnitId("banner");
        banner.setAdListener(recorder);
        banner.loadAd();
        await(() -> recorder.events.contains("load"));
        assertEquals("Banner Title", banner.titleView.getText().toString());
        assertEquals("Banner description", banner.descView.getText().toString());
        assertEquals("Open", banner.buttonView.getText().toString());
        assertSame(AdCache.imageCache.get("req-banner").icon, ((BitmapDrawable) banner.iconView.getDrawable()).getBitmap());
        // The content is bound and visible, yet exposure waits until the banner is attached to a
        // window.
        assertEquals(View.VISIBLE, banner.adContainer.getVisibility());
        assertFalse(recorder.events.contains("exposure"));

        // Attaching through setContentView fires exactly one exposure.
        host.setContentView(banner);
        assertEquals(1, recorder.count("exposure"));
        await(() -> !server.hits("/torrono/imp/banner").isEmpty());
        int requests = server.hits("/api/adx/adx/ads_info").size();
        // Three seconds of looper time start a refresh: one more ads_info request and a second
        // load.
        looper.idleFor(Duration.ofSeconds(3));
        await(() -> recorder.count("load") == 2);
        assertEquals(requests + 1, server.hits("/api/adx/adx/ads_info").size());

        // A click opens the landing URL from the server and stops refreshing, so ten more seconds
        // bring no request.
        banner.adContainer.performClick();
        assertEquals(1, recorder.count("click"));
        assertEquals(server.url() + "/torrono/landing", shadowOf(host).getNextStartedActivity().getDataString());
        looper.idleFor(Duration.ofSeconds(10));
        assertEquals(requests + 1, server.hits("/api/adx/adx/ads_info").size());
    }

    @Test
    public void nativeLayoutReportsExposureOnceAndOpensTheAdOnClick() {
        Activity host = host();
        NativeAdLayout layout = new NativeAdLayout(host);
        TextView cta = new TextView(host);
        layout.addView(cta);
        // The content from a load is set straight on the layout, with no load of its own.
        layout.adContent = load("native_json").ad.loadedContent;
        layout.setAdListener(recorder);
        // Only the cta view is clickable.
        layout.setClickViews(null, null, Collections.singletonList(cta));
        layout.registerAttachListener();
        host.setContentView(layout);
        ((ViewGroup) layout.getParent()).removeView(layout);
        // After a detach and reattach the exposure must still be counted once.
        host.setContentView(layout);
        assertEquals(1, recorder.count("exposure"));
        await(() -> !server.hits("/torrono/imp/native_json").isEmpty());

        int clicks = server.hits("/torrono/click/native_json").size();
        cta.performClick();
        assertEquals(1, recorder.count("click"));
        assertEquals(server.url() + "/torrono/landing", shadowOf(host).getNextStartedActivity().getDataString());
        await(() -> server.hits("/torrono/click/native_json").size() > clicks);
        // destroy fires onAdDestroy and removes this request's images from AdCache.
        layout.destroy();
        assertEquals(Arrays.asList("exposure", "click", "destroy"), recorder.events);
        assertNull(AdCache.imageCache.get("req-native-json"));
    }

    @Test
    public void clickOpensTheDeepLinkElseTheMarketElseTheBrowser() {
        // a view that no app takes fails, as on a device
        shadowOf(app).checkActivities(true);
        // Only the store and a browser can view at first, so any other scheme fails to resolve.
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        addViewer(packageManager, "com.android.vending", "market");
        addViewer(packageManager, "com.example.browser", "http");
        Activity host = host();
        // With no app taking the deep link, the unit falls back to a market intent aimed at the
        // store package.
        Intent market = click(host, "native_deeplink");
        assertEquals("market://details?id=com.torrono.demo.game", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        // Once an app takes the torronodemo scheme, the same unit opens its deep link first.
        addViewer(packageManager, "com.example.game", "torronodemo");
        assertEquals("torronodemo://open", click(host, "native_deeplink").getDataString());
        // A unit with no deep link opens its landing page through http.
        assertEquals(server.url() + "/torrono/landing", click(host, "native_json").getDataString());
        // Each of the three clicks is reported once, whatever it opened.
        assertEquals(3, recorder.count("click"));
    }

    @Test
    public void backIsIgnoredUntilCloseIsEnabled() {
        InterstitialAdActivity interstitial = Robolectric.buildActivity(InterstitialAdActivity.class,
                interstitial("interstitial_static")).setup().get();
        // During the 3-second countdown back is ignored; after it, back finishes the activity.
        interstitial.onBackPressed();
        assertFalse(interstitial.isFinishing());
        looper.idleFor(Duration.ofSeconds(3));
        interstitial.onBackPressed();
        assertTrue(interstitial.isFinishing());

        // Clearing the interstitial's events makes the close count below cover only the rewarded
        // ad.
        recorder.events.clear();
        RewardedActivity rewarded = Robolectric.buildActivity(RewardedActivity.class, rewarded("rewarded_vast")).setup().get();
        startVideo(rewarded.adView.adMediaView);
        // Back during the 5-second video neither finishes the activity nor closes the ad.
        rewarded.onBackPressed();
        assertFalse(rewarded.isFinishing());
        looper.idleFor(Duration.ofSeconds(5));
        rewarded.onBackPressed();
        assertTrue(rewarded.isFinishing());
        // Only the second back, after the video time, produced a close.
        assertEquals(1, recorder.count("close"));
    }

    @Test
    public void staticImagesTallerThanWideUseThePortraitLayout() {
        InterstitialAdView wide = Robolectric.buildActivity(InterstitialAdActivity.class,
                interstitial("interstitial_static")).setup().get().adView;
        // The interstitial_static image shows in the landscape container, and the portrait one is
        // hidden.
        assertEquals(View.VISIBLE, wide.findViewById(R.id.flat_landscape).getVisibility());
        assertEquals(View.GONE, wide.findViewById(R.id.flat_portrait).getVisibility());
        // Clears events so the next interstitial's wait on "load" needs a fresh load.
        recorder.events.clear();
        InterstitialAdView tall = Robolectric.buildActivity(InterstitialAdActivity.class,
                interstitial("interstitial_portrait")).setup().get().adView;
        // The interstitial_portrait unit flips the choice: flat_portrait shows, flat_landscape is
        // gone.
        assertEquals(View.VISIBLE, tall.findViewById(R.id.flat_portrait).getVisibility());
        assertEquals(View.GONE, tall.findViewById(R.id.flat_landscape).getVisibility());
    }

    @Test
    public void moreAppsLoadOnlyAfterAClickAndAFinishedVideo() throws Exception {
        Intent intent = interstitial("interstitial_vast");
        // A VAST interstitial opens InterstitialLanActivity, not InterstitialAdActivity.
        assertEquals(InterstitialLanActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<InterstitialLanActivity> controller = Robolectric.buildActivity(InterstitialLanActivity.class, intent).setup();
        InterstitialAdView view = controller.get().adView;
        VideoView video = startVideo(view.mediaView);
        // The video has finished, yet without a click a pause and resume make no ads_info request.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        int requests = server.hits("/api/adx/adx/ads_info").size();
        controller.pause().resume();
        looper.idle();
        assertEquals(requests, server.hits("/api/adx/adx/ads_info").size());

        // A click on the landscape area meets the second condition, so the next resume requests
        // more apps.
        view.findViewById(R.id.flat_landscape).performClick();
        controller.pause().resume();
        // The row shows when the more-apps request completes; its list then holds two ads.
        await(() -> view.moreAppView.getVisibility() == View.VISIBLE);
        assertEquals(2, view.moreAppView.recyclerView.getAdapter().getItemCount());
        // The first request after the saved count is the more-apps one; form() reads its body
        // fields.
        assertEquals("more_apps", form(server.hits("/api/adx/adx/ads_info").get(requests).body).get("unitid"));
    }

    @Test
    public void htmlAdEnablesCloseWhenItsPageFinishesAndClicksThroughThePage() {
        InterstitialAdActivity activity = Robolectric.buildActivity(InterstitialAdActivity.class,
                interstitial("interstitial_html")).setup().get();
        InterstitialAdView view = activity.adView;
        ShadowWebView web = shadowOf(view.webView);
        // The HTML goes in as data with a base URL and carries the page's call-to-action text.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Play now"));
        // Ten seconds of time alone never enable close for an HTML ad.
        looper.idleFor(Duration.ofSeconds(10));
        assertFalse(view.closeEnabled);
        // Robolectric's WebView runs no page: its client hears that the page finished, as from a WebView
        web.getWebViewClient().onPageFinished(view.webView, "blarg://ignored");
        assertTrue(view.closeEnabled);

        // A URL loaded inside the page counts as one click and opens outside the WebView.
        web.getWebViewClient().shouldOverrideUrlLoading(view.webView, server.url() + "/torrono/landing");
        assertEquals(1, recorder.count("click"));
        assertEquals(server.url() + "/torrono/landing", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void bothVideoCallbacksAndAResumeKeepOneCountdown() {
        ActivityController<InterstitialLanActivity> controller = Robolectric.buildActivity(InterstitialLanActivity.class,
                interstitial("interstitial_vast")).setup();
        InterstitialAdView view = controller.get().adView;
        startVideo(view.mediaView);
        // skip_after is 2; the resume shows the current second again
        controller.pause().resume();
        // Prepared via startVideo and then a resume: if each had started its own countdown, close
        // would enable after 1 s; one countdown needs both seconds.
        looper.idleFor(Duration.ofSeconds(1));
        assertFalse(view.closeEnabled);
        looper.idleFor(Duration.ofSeconds(1));
        assertTrue(view.closeEnabled);
    }

    @Test
    public void rewardedVideoEarnsTheRewardByPlayingToTheEndNotByFailing() {
        Intent intent = rewarded("rewarded_vast");
        RewardedAdView failed = Robolectric.buildActivity(RewardedActivity.class, intent).setup().get().adView;
        // A player error after preparing must not notify the reward.
        shadowOf(startVideo(failed.adMediaView)).getOnErrorListener().onError(null, 1, 0);
        assertFalse(failed.rewardNotified);
        RewardedAdView played = Robolectric.buildActivity(RewardedActivity.class, intent).setup().get().adView;
        // Playing a second copy to completion does earn it.
        shadowOf(startVideo(played.adMediaView)).getOnCompletionListener().onCompletion(null);
        await(() -> recorder.events.contains("reward"));
    }

    @Test
    public void bannerAttachedBeforeItLoadsReportsOnceAndRefreshesOnSchedule() {
        Activity host = host();
        // The attribute-set constructor builds the view with a single child.
        assertEquals(1, new BannerAdView(host, Robolectric.buildAttributeSet().build()).getChildCount());
        BannerAdView banner = new BannerAdView(host);
        // The banner is attached before it has any content.
        host.setContentView(banner);
        banner.setAdUnitId("banner");
        banner.setAdListener(recorder);
        banner.loadAd();
        await(() -> recorder.events.contains("load"));
        ((ViewGroup) banner.getParent()).removeView(banner);
        // The detach and reattach after the load must not add a second exposure.
        host.setContentView(banner);
        assertEquals(1, recorder.count("exposure"));
        // the host's onResume while a tick is pending; refresh_time is 3
        banner.resume();
        // After the resume, each 3 seconds of looper time bring exactly one more load, so await
        // reaches 2 and then 3 rather than jumping past them.
        looper.idleFor(Duration.ofSeconds(3));
        await(() -> recorder.count("load") == 2);
        looper.idleFor(Duration.ofSeconds(3));
        await(() -> recorder.count("load") == 3);
    }

    @Test
    public void nativeLayoutWithoutContentOrListenerStillOpensTheAd() {
        Activity host = host();
        NativeAdLayout layout = new NativeAdLayout(host);
        // The layout is attached and registered before any content is set, and it has no listener.
        host.setContentView(layout);
        layout.registerAttachListener();
        layout.adContent = load("native_json").ad.loadedContent;
        layout.setClickViews(null, null, Collections.singletonList(layout));
        // With no listener to notify, the click must still open the landing page.
        layout.performClick();
        assertEquals(server.url() + "/torrono/landing", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void aMoreAppRowRecycledBeforeItsPreloadEndsLogsOnlyItsNewAd() throws Exception {
        AdContent old = new AdContent();
        AdContent shown = new AdContent();
        old.req_id = "row-old";
        shown.req_id = "row-new";
        Activity host = host();
        // One holder bound to two ads in turn, the way a RecyclerView reuses a row that scrolls
        // out.
        AdListAdapter adapter = new AdListAdapter(host, Arrays.asList(old, shown));
        AdListAdapter.AdViewHolder row = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        host.setContentView(row.itemView);
        looper.idle();
        // Binding row 0 starts the old ad's preload in the background.
        adapter.onBindViewHolder(row, 0);
        // the old ad's preload has posted its bind
        for (int i = 0; i < 1000 && looper.isIdle(); i++) {
            // Sleeps in 5 ms steps, up to about 5 s, until the preload has posted its bind to the
            // main looper, which is left unrun.
            Thread.sleep(5);
        }
        // Rebinding before that posted bind runs: only row-new may be logged, and the old ad's
        // pending bind must log nothing.
        adapter.onBindViewHolder(row, 1);
        await(() -> !events("row-new").isEmpty());
        assertTrue(events("row-old").isEmpty());
    }
}
