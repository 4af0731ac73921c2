/*
 * Checks the rules the SDK keeps for loading, showing, downloading, daily close limits and
 * landing-page links, each against AdServerStandIn or a local socket. The server's hit log lasts
 * for the whole JVM, so counts are taken as differences from a value read at the start of a test.
 * Reward ads are loaded through the load helper with a Listener that writes each callback, with
 * its error code, as one string, so a test can compare the full sequence.
 */
package com.jalterel.mobiad.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.jalterel.mobiad.MobiAdTestBase;
import com.jalterel.mobiad.activity.webview.MobiAdWebViewClient;
import com.jalterel.mobiad.activity.webview.listener.DefaultWebViewListener;
import com.jalterel.mobiad.advertise.reward.MobiRewardAd;
import com.jalterel.mobiad.common.MobiAdError;
import com.jalterel.mobiad.configs.MobiAdGlobalConfig;
import com.jalterel.mobiad.utils.LocalStorage;
import com.jalterel.mobiad.utils.MobiAssets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The rules the SDK rests on: load states, query failures, the daily close limit, URL actions. */
@RunWith(RobolectricTestRunner.class)
public class MobiAdRulesTest extends MobiAdTestBase {

    @Test
    public void aSecondLoadIsIgnoredWhileOneRunsOrAConfigWaits() throws Exception {
        // The hit log outlives each test, so the queries already made for this placement are
        // counted first.
        int queries = queries("reward");
        Listener listener = new Listener();
        MobiRewardAd ad = load("reward", listener);
        // A second load while the first is still running.
        ad.load();
        waitFor("loaded", ad::isReady);
        // A third load once the ad is ready; the 300 ms sleep gives any extra query time to reach
        // the server.
        ad.load();
        Thread.sleep(300);
        // Only the first load queried, and the listener heard a single loaded.
        assertEquals(queries + 1, queries("reward"));
        assertEquals(List.of("loaded"), listener.calls);
    }

    @Test
    public void queryFailuresReachTheListenerWithTheirCodesAndTheAdLoadsAgain() throws Exception {
        Listener unknown = new Listener();
        MobiRewardAd ad = load("no_such_placement", unknown);
        waitFor("failure", () -> !unknown.calls.isEmpty());
        // The code is the query route's NO_AD status plus 20000.
        assertEquals(List.of("failed " + (20000 + standin.MobiadRoutes.NO_AD)), unknown.calls);
        // the failed load ends its loading state: a new load queries again
        waitFor("second query", () -> {
            // load is retried on each poll because the failed load may not have ended its loading
            // state yet, and loads made during that state are ignored.
            ad.load();
            return queries("no_such_placement") >= 2;
        });

        Listener broken = new Listener();
        // The broken placement fails with code 20000 alone.
        load("broken", broken);
        waitFor("failure", () -> !broken.calls.isEmpty());
        assertEquals(List.of("failed 20000"), broken.calls);

        Listener down = new Listener();
        // The /down path on the same server makes the query fail; the property is restored in
        // finally so later loads use the real URL, which means load is expected to read it when
        // called.
        System.setProperty("mobiad.server", standIn.url() + "/down");
        try {
            load("reward", down);
        } finally {
            System.setProperty("mobiad.server", standIn.url());
        }
        waitFor("failure", () -> !down.calls.isEmpty());
        assertEquals(List.of("failed 10000"), down.calls);
    }

    @Test
    public void aShowWhenTheActivityIsGoneIsADisplayFailure() throws Exception {
        Listener listener = new Listener();
        MobiRewardAd ad = load("reward", listener);
        waitFor("loaded", ad::isReady);
        // the SDK holds the game's activity weakly: here it has been collected
        Field activityRef = MobiAdGlobalConfig.class.getDeclaredField("activityRef");
        activityRef.setAccessible(true);
        // An empty WeakReference plays the part of the collected activity.
        activityRef.set(MobiAdGlobalConfig.INSTANCE, new WeakReference<Activity>(null));
        ad.show();
        // The failure is reported during show itself, so no wait is needed.
        assertEquals(List.of("loaded", "display failed 32000"), listener.calls);
    }

    @Test
    public void failedDownloadsAreFailuresAndLeaveNoCachedFile() throws Exception {
        String missing = standIn.url() + "/files/mobiad_missing.png";
        // download yields the suspend function's Boolean result, compared here as an object.
        assertEquals(false, download(missing));
        assertFalse(MobiAssets.INSTANCE.hasCache(missing));

        // the connection drops in the middle of the file
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Serves one connection: it reads request lines up to the blank line, promises 1000
            // bytes, sends only the 7 of "partial" and closes the socket.
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    while (!request.readLine().isEmpty()) {
                    }
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\npartial".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            String cut = "http://127.0.0.1:" + server.getLocalPort() + "/files/mobiad_cut.png";
            // The short body must fail the download and leave nothing cached under the URL.
            assertEquals(false, download(cut));
            assertFalse(MobiAssets.INSTANCE.hasCache(cut));
        }
    }

    @Test
    public void closesStopReloadingAtTheDailyLimitUntilTheNextDay() {
        // A manager named test with a daily limit of 3; its record is stored under
        // mobiad.test.close.record.
        AdvertiseBaseManager manager = new AdvertiseBaseManager("test") {
            @Override
            protected int getCountLimit() {
                return 3;
            }
        };
        // Closes one and two return true; the third reaches the limit of 3 and returns false, and
        // the fourth stays false.
        assertTrue(manager.updateCloseRecord());
        assertTrue(manager.updateCloseRecord());
        assertFalse(manager.updateCloseRecord());
        assertFalse(manager.updateCloseRecord());
        // now + 8 h - 24 h is 16 h ago; with a record from that time, the next close is expected
        // to count from a new day and return true.
        long yesterday = System.currentTimeMillis() + 8 * 3600_000L - 24 * 3600_000L;
        LocalStorage.INSTANCE.setString("mobiad.test.close.record", "{\"time\":" + yesterday + ",\"count\":2}");
        assertTrue(manager.updateCloseRecord());
    }

    @Test
    public void landingPageUrlsGoToTheirActions() {
        List<String> left = new ArrayList<>();
        WebView web = new WebView(activity);
        MobiAdWebViewClient client = new MobiAdWebViewClient(activity, new DefaultWebViewListener() {
            @Override
            public void onLeaveApp() {
                left.add("left");
            }
        });
        String apk = standIn.url() + "/files/game.apk";
        // Registers a handler so that the apk and market intents resolve.
        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse(apk)));
        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game")).setPackage("com.android.vending"));

        // An apk link opens as ACTION_VIEW on the URL and counts as leaving the app.
        assertTrue(client.shouldOverrideUrlLoading(web, apk));
        assertEquals(apk, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.game"));
        // A market link goes to the package the handler was registered under.
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());
        assertEquals(2, left.size());

        // A plain https link loads in the same WebView, starts nothing and does not count as
        // leaving.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/more"));
        assertEquals("https://example.com/more", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, left.size());

        // another app that is not installed: its page in the market
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://open#Intent;scheme=game;package=com.example.game;end"));
        // The package= value of the intent URL becomes the id of the market details page.
        assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(3, left.size());
    }

    /**
     * Adds a ResolveInfo pointing at a Handler activity, so that the package manager resolves the
     * intent.
     */
    private void resolvable(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Handler";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static MobiRewardAd load(String placementId, Listener listener) {
        MobiRewardAd ad = new MobiRewardAd(placementId);
        ad.setListener(listener);
        ad.load();
        return ad;
    }

    private static Object download(String url) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> MobiAssets.INSTANCE.downloadFile(url, null, c));
    }

    /**
     * Matching the quoted placement id keeps "reward" from also counting the queries for
     * "reward_image".
     */
    private static int queries(String placementId) {
        return (int) standIn.hits("/query").stream().filter(h -> h.body.contains("\"" + placementId + "\"")).count();
    }

    /**
     * Writes each callback as one string, error codes included, into a synchronized list that the
     * polls can read.
     */
    static class Listener implements com.jalterel.mobiad.advertise.reward.MobiRewardAdListener {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        public void onAdLoaded(String placementId) { calls.add("loaded"); }
        public void onAdLoadFailed(String placementId, MobiAdError error) { calls.add("failed " + error.getCode()); }
        public void onAdDisplayed(String placementId) { calls.add("displayed"); }
        public void onAdDisplayFailed(String placementId, MobiAdError error) { calls.add("display failed " + error.getCode()); }
        public void onAdClosed(String placementId) { calls.add("closed"); }
        public void onAdClicked(String placementId) { calls.add("clicked"); }
        public void onLeaveApp(String placementId) { calls.add("left"); }
    }
}
