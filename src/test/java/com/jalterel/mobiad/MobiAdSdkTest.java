/*
 * Drives each SDK feature from its public entry point under Robolectric and checks what the user
 * or the server would see: views attached to the activity's decor view, activities started from
 * it, and events posted to AdServerStandIn's /report route. MobiAdTestBase starts the server once
 * and inits the SDK before every test. It also supplies waitFor, which idles the main looper while
 * the SDK's network threads finish. Robolectric starts no activity by itself, so each test builds
 * the next activity from the recorded intent, and pageFinished fires WebView page callbacks by
 * hand.
 */
package com.jalterel.mobiad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalterel.mobiad.activity.bubble.MobiBubbleAdView;
import com.jalterel.mobiad.activity.floaticon.MobiFloatIconAdView;
import com.jalterel.mobiad.activity.reward.MobiAdView;
import com.jalterel.mobiad.activity.webview.MobiAdWebView;
import com.jalterel.mobiad.activity.webview.WebViewCenter;
import com.jalterel.mobiad.activity.webview.js.interactive.MobiAdInteractive;
import com.jalterel.mobiad.activity.webview.listener.IWebViewListener;
import com.jalterel.mobiad.advertise.MobiAdConfig;
import com.jalterel.mobiad.advertise.floaticon.MobiFloatIconAdMaterials;
import com.jalterel.mobiad.advertise.reward.MobiRewardAd;
import com.jalterel.mobiad.common.MobiAdError;
import com.jalterel.mobiad.configs.MobiAdGlobalConfig;
import com.jalterel.mobiad.configs.SdkInitConfig;
import com.jalterel.mobiad.runtime.user.MobiAdUser;
import com.jalterel.mobiad.runtime.user.MobiAdUserLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import standin.AdServerStandIn;

/** The SDK's features, each from the SDK's own start, against the ad-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MobiAdSdkTest extends MobiAdTestBase {

    @Test
    public void initSdkLoadsTheRemoteConfigWithUserDeviceAndClient() throws Exception {
        // Clearing the config means the wait below can only succeed on a config loaded by this
        // init, not on the one left by the base class's init.
        MobiAdGlobalConfig.INSTANCE.setApiConfig(null);
        // A second init with another app key, so its /configs request can be told apart from the
        // base class's by its body.
        MobiAdSdk.INSTANCE.initSdk(activity, new SdkInitConfig("other-app-key"));
        List<AdServerStandIn.Hit> hits = new ArrayList<>();
        // Because && short-circuits, hits are collected only once the config is set, and count()
        // forces the stream so that peek adds them; the loop stops on that same poll, so hits
        // holds only that poll's matches.
        waitFor("sdk config", () -> MobiAdGlobalConfig.INSTANCE.getApiConfig() != null && standIn.hits("/configs").stream()
                .filter(h -> h.body.contains("other-app-key")).peek(hits::add).count() > 0);
        // A daily bubble count of 3 from the /configs answer shows the response was parsed and
        // stored.
        assertEquals(3, MobiAdGlobalConfig.INSTANCE.getApiConfig().getBubble().getDailyCount());
        // The language is Robolectric's default locale, in language_COUNTRY form.
        assertEquals("en_US", MobiAdGlobalConfig.INSTANCE.getLanguage());
        JsonObject body = JsonParser.parseString(hits.get(0).body).getAsJsonObject();
        // As reportsCarryTheEventAndAPersistedUser shows, the user falls back to a custom id here.
        assertEquals("custom", body.getAsJsonObject("user").get("type").getAsString());
        assertEquals("en_US", body.getAsJsonObject("device").get("language").getAsString());
        assertEquals("1.0.0", body.getAsJsonObject("client").get("version").getAsString());
    }

    @Test
    public void floatIconShowsRotatesOpensItsLandingPageAndCloses() throws Exception {
        MobiAdSdk.INSTANCE.startShowFloatIcon("float_icon", null);
        // Polls until a MobiFloatIconAdView is the last child of the decor view.
        MobiFloatIconAdView icon = waitForTopView(MobiFloatIconAdView.class);
        ImageView image = icon.findViewById(R.id.gif_view);
        // A 96-pixel-wide bitmap shows the served asset was downloaded and decoded into the image
        // view.
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The icon's right edge sits at 90% of the screen width: on a 320-pixel screen with a
        // 96-pixel layout width, x is 288 - 96 = 192, within the 1-pixel tolerance.
        assertEquals(width * 0.9f - icon.getLayoutWidth(), icon.getX(), 1f);
        // The icon rotates its assets, so both must report a show; the click below then lands on
        // asset2, as its click event shows.
        waitForReport("float_icon.asset1.show");
        waitForReport("float_icon.asset2.show");

        image.performClick();
        waitForReport("float_icon.asset2.click");
        assertNull(icon.getParent());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobiAdWebView.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").endsWith("/files/mobiad_landing.html?jsobj=mobiad.hdh5"));
        // Robolectric records started activities without launching them, so the test builds the
        // landing page from the intent.
        MobiAdWebView page = Robolectric.buildActivity(MobiAdWebView.class, intent).setup().get();
        // Robolectric's WebView loads nothing, so pageFinished calls the page's client directly,
        // which triggers its show report.
        pageFinished(page.findViewById(R.id.web_view));
        waitForReport("float_icon.landing.show");

        // a click loads the icon again at once; its close button hides it
        MobiFloatIconAdView again = waitForTopView(MobiFloatIconAdView.class);
        assertNotEquals(icon, again);
        again.findViewById(R.id.iv_close_btn).performClick();
        // The close is reported for asset1 because the new icon begins its rotation from the first
        // asset again.
        waitForReport("float_icon.asset1.close");
        assertNull(again.getParent());
    }

    @Test
    public void aFloatIconConfigWithNoAssetsIsNotShown() throws Exception {
        // A config whose materials list no assets, which initialize is expected to refuse.
        MobiAdConfig<MobiFloatIconAdMaterials> config = new MobiAdConfig<>();
        config.setMaterials(new MobiFloatIconAdMaterials());
        config.getMaterials().setAssets(List.of());
        MobiFloatIconAdView icon = new MobiFloatIconAdView(activity);
        // runBlocking calls the suspend function initialize with its continuation c and returns
        // its Boolean result, which is compared here as an object.
        assertEquals(false, BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> icon.initialize("float_icon", config, c)));
    }

    @Test
    public void bubbleFloatsForFifteenSecondsThenCloses() throws Exception {
        // frames only as the clock moves, else idle() runs the whole animation at once
        ShadowChoreographer.setPaused(true);
        MobiAdSdk.INSTANCE.startShowBubble("bubble");
        MobiBubbleAdView bubble = waitForTopView(MobiBubbleAdView.class);
        View image = bubble.findViewById(R.id.gif_view);
        waitForReport("bubble.show");
        // After 2 s, advanced in 20 ms frames, the image is showing and its position is taken.
        advance(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, image.getVisibility());
        float x = image.getX();
        float y = image.getY();
        advance(Duration.ofSeconds(2));
        // Two seconds later it has moved right, and its y differs by more than half a pixel, so
        // the animation moves it on both axes.
        assertTrue(image.getX() > x);
        assertNotEquals(y, image.getY(), 0.5f);

        // The waits add up to 2 + 2 + 12 = 16 s, past the fifteen seconds the bubble floats.
        advance(Duration.ofSeconds(12));
        assertEquals(View.GONE, image.getVisibility());
        waitForReport("bubble.close");
        assertNull(bubble.getParent());
    }

    @Test
    public void rewardAdPlaysCountsDownAndClosesWithItsEvents() throws Exception {
        // Synchronized so that callbacks added from any thread are seen by the polls in waitFor.
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        MobiRewardAd ad = new MobiRewardAd("reward");
        ad.setListener(new RecordingListener(calls));
        ad.load();
        // Loading finishes off the main thread, so the test polls isReady.
        waitFor("reward loaded", ad::isReady);
        ad.show();
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        waitFor("reward shown", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobiAdView.class.getName(), intent.getComponent().getClassName());
        MobiAdView view = Robolectric.buildActivity(MobiAdView.class, intent).setup().get();

        VideoView video = view.findViewById(R.id.video_view);
        // The video path ends with the name of the served video file.
        assertTrue(shadowOf(video).getVideoPath().endsWith("/mobiad_reward.mp4"));
        assertEquals("5", ((TextView) view.findViewById(R.id.count_down)).getText().toString());
        View close = view.findViewById(R.id.view_close);
        // At 4 s the close button is still hidden and at 6 s it shows, so it appears when the 5 s
        // countdown ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, close.getVisibility());

        // A video click reports the click and opens the landing page from the reward activity.
        video.performClick();
        waitForReport("reward.video.click");
        assertEquals(MobiAdWebView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        // Robolectric plays no video, so the completion callback is called by hand.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        close.performClick();
        assertTrue(view.isFinishing());
        waitForReport("reward.video.close");
        // a close loads the next ad
        waitFor("reload", () -> calls.size() == 5);
        // The listener sees each step once and in order, ending with the reload's loaded.
        assertEquals(List.of("loaded", "displayed", "clicked", "closed", "loaded"), calls);
        // the video's close event is sent by the finished video and by the close, but reported once
        assertEquals(1, Collections.frequency(reported(), "reward.video.close"));
        assertEquals(1, Collections.frequency(reported(), "reward.video.show"));
    }

    @Test
    public void rewardImageReportsItsOwnShowEvent() throws Exception {
        // A reward placement whose creative is an image rather than a video.
        MobiRewardAd ad = new MobiRewardAd("reward_image");
        ad.load();
        waitFor("reward loaded", ad::isReady);
        ad.show();
        waitFor("reward shown", () -> shadowOf(activity).peekNextStartedActivity() != null);
        MobiAdView view = Robolectric.buildActivity(MobiAdView.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, view.findViewById(R.id.image_view).getVisibility());
        // Its show event takes the placement id as its prefix, reward_image.show, unlike the
        // video's reward.video.show.
        waitForReport("reward_image.show");
    }

    @Test
    public void landingPageCountsDownClosesAndAnswersTheJsBridge() throws Exception {
        List<String> calls = new ArrayList<>();
        String url = standIn.url() + "/files/mobiad_landing.html?jsobj=mobiad.hdh5";
        // The listener records three callbacks, and onLeaveApp must never fire in this test.
        WebViewCenter.INSTANCE.openWebView(activity, url, new IWebViewListener() {
            public void onPageFinish() { calls.add("finish"); }
            public void onLeaveApp() { calls.add("leave"); }
            public void onPageClosed() { calls.add("closed"); }
        });
        MobiAdWebView page = Robolectric.buildActivity(MobiAdWebView.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        pageFinished(web);

        // the page's JS object opens a second window and hears of its load and close
        MobiAdInteractive client = (MobiAdInteractive) shadowOf(web).getJavascriptInterface("mobiadClient");
        // The page's JS bridge opens a second window named "more", started from the page rather
        // than from the game activity.
        client.openWindow(standIn.url() + "/files/mobiad_landing.html", "more");
        MobiAdWebView second = Robolectric.buildActivity(MobiAdWebView.class, shadowOf(page).getNextStartedActivity()).setup().get();
        pageFinished(second.findViewById(R.id.web_view));
        // Idling runs the JavaScript evaluation that is posted to the main looper after the second
        // page finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.mobiadServer.onWindowLoaded('more')", shadowOf(web).getLastEvaluatedJavascript());

        View close = page.findViewById(R.id.view_close);
        // This page counts down from 13: its close button is hidden at 12 s and shows by 14 s.
        assertEquals("13", ((TextView) page.findViewById(R.id.count_down)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, close.getVisibility());
        // Closing the second window sends onWindowClosed, with the window's name, to the first
        // page.
        second.findViewById(R.id.view_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.mobiadServer.onWindowClosed('more')", shadowOf(web).getLastEvaluatedJavascript());
        close.performClick();
        assertTrue(page.isFinishing());
        // Only the page finish and the close reached the listener.
        assertEquals(List.of("finish", "closed"), calls);
    }

    @Test
    public void reportsCarryTheEventAndAPersistedUser() throws Exception {
        MobiAdUser user = MobiAdUserLoader.INSTANCE.getUser();
        // Play services is absent under Robolectric: the SDK falls back to a random custom id
        assertEquals("custom", user.getType());
        // The fallback is logged with a message starting fail_gaid_get.
        assertTrue(ShadowLog.getLogsForTag("AliYunReport").stream().anyMatch(l -> l.msg.startsWith("fail_gaid_get")));
        // A second getUser returns the same id, so the user is kept rather than made anew on each
        // call.
        assertEquals(user.getId(), MobiAdUserLoader.INSTANCE.getUser().getId());

        com.jalterel.mobiad.advertise.MobiAdReporter.INSTANCE.report("test.event");
        waitForReport("test.event");
        // The event's index in reported() is used as its index among the /report hits, so both
        // lists are assumed to run in the same order, one event per hit.
        JsonObject body = JsonParser.parseString(standIn.hits("/report").get(reported().indexOf("test.event")).body).getAsJsonObject();
        assertEquals("test-app-key", body.get("appKey").getAsString());
        assertEquals(MobiAdGlobalConfig.INSTANCE.getUser().getId(), body.getAsJsonObject("user").get("id").getAsString());
    }

    /**
     * Hands the client the URL last loaded into the view, as if the page had finished.
     */
    private static void pageFinished(WebView web) {
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Polls until the decor view's last child has the given type and returns that child; the &&
     * lets found.add run only on a match, and its true result ends the wait.
     */
    private <T extends View> T waitForTopView(Class<T> type) throws InterruptedException {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        List<T> found = new ArrayList<>();
        waitFor(type.getSimpleName(), () -> {
            View top = decor.getChildAt(decor.getChildCount() - 1);
            return type.isInstance(top) && found.add(type.cast(top));
        });
        return found.get(0);
    }

    /**
     * Records each callback by name in the shared calls list, so a test can compare the whole
     * sequence.
     */
    static class RecordingListener implements com.jalterel.mobiad.advertise.reward.MobiRewardAdListener {
        final List<String> calls;
        final List<Integer> errors = Collections.synchronizedList(new ArrayList<>());

        RecordingListener(List<String> calls) {
            this.calls = calls;
        }

        public void onAdLoaded(String placementId) { calls.add("loaded"); }
        public void onAdLoadFailed(String placementId, MobiAdError error) { calls.add("failed"); errors.add(error.getCode()); }
        public void onAdDisplayed(String placementId) { calls.add("displayed"); }
        public void onAdDisplayFailed(String placementId, MobiAdError error) { calls.add("display failed"); }
        public void onAdClosed(String placementId) { calls.add("closed"); }
        public void onAdClicked(String placementId) { calls.add("clicked"); }
        public void onLeaveApp(String placementId) { calls.add("left"); }
    }
}
