/*
 * Tests AdManager, the entry point the Unity side calls, together with the custom mediation
 * adapter, against AdServerStandIn. Each test starts after the base class has inited the SDK.
 * startPlugin clears leftover mobiad placements, points the adapter's SDK at the same server
 * through a system property, registers the custom network, empties UnityPlayer.messages and marks
 * the hit log before calling init. Results are read from UnityPlayer.messages, the activities
 * started, the hits made since init and the WebView client's answers. forgetMobiadPlacements runs
 * again after each test, so no test reuses another's placements.
 */
package com.quarotra.thirdParty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ironsource.adapters.custom.torrono.TorroNoCustomAdapter;
import com.ironsource.adapters.custom.torrono.TorroNoCustomInterstitial;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.jalterel.mobiad.MobiAdTestBase;
import com.jalterel.mobiad.activity.floaticon.MobiFloatIconAdView;
import com.jalterel.mobiad.advertise.MobiAdCenter;
import com.jalterel.mobiad.advertise.bubble.MobiAdBubbleManager;
import com.jalterel.mobiad.advertise.floaticon.MobiAdFloatIconManager;
import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.R;
import com.torrono.sdk.ui.activity.InterstitialAdActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.AdServerStandIn;

/**
 * The plug-in as Unity calls it (AdManager), against the stand-ins: the ad-server stand-in of the mobiad tests, the
 * mediation stand-in serving com.torrono's interstitial through the custom adapter, UnityPlayer recording messages.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest extends MobiAdTestBase {
    /**
     * Size of the hit log just before init; hitsSinceInit looks only at the hits after it.
     */
    private int hitsBeforeInit;

    @Before
    public void startPlugin() {
        // Clears placements a previous test may have left, before this test's init creates its
        // own.
        forgetMobiadPlacements();
        System.setProperty("torrono.server", standIn.url());
        // The custom network's settings give its appid, appToken and unitId.
        IronSource.setCustomNetwork(new NetworkSettings("TorroNo",
                Map.of("appid", "idle-restaurant", "appToken", "idlerestaurant16", "unitId", "plugin_interstitial")));
        UnityPlayer.messages.clear();
        hitsBeforeInit = standIn.hits().size();
        AdManager.getInstance().init(activity);
    }

    /** Unity starts the managers once a process, but mobiad's keep their first ad for the JVM: each test starts anew. */
    @After
    public void forgetMobiadPlacements() {
        // a float icon on screen goes on rotating its images (and reporting them) until it is taken off
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // children() copies the views into a list first, so they can be removed while looping.
        for (View child : children(decor)) {
            if (child instanceof MobiFloatIconAdView) {
                decor.removeView(child);
            }
        }
        // Dropping the managers' held ads and their MobiAdCenter entries lets the next init create
        // them afresh.
        MobiAdFloatIconManager.INSTANCE.setFloatIconAd$idle_restaurant_ads(null);
        MobiAdBubbleManager.INSTANCE.setBubbleAd$idle_restaurant_ads(null);
        MobiAdCenter.INSTANCE.removeMobiAd(MobiAdManager.FLOAT_ICON);
        MobiAdCenter.INSTANCE.removeMobiAd(MobiAdManager.BUBBLE);
    }

    @Test
    public void initStartsMobiadItsPlacementsAndTheMediatedInterstitial() throws Exception {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The mobiad config is requested with MobiManager's app key.
        waitFor("mobiad config", () -> hitsSinceInit("/configs").stream().anyMatch(h -> h.body.contains(MobiManager.APP_KEY)));
        waitFor("float icon", () -> children(decor).stream().anyMatch(MobiFloatIconAdView.class::isInstance));
        waitFor("bubble shown", () -> hitsSinceInit("/report").stream().anyMatch(h -> h.body.contains("\"bubble.show\"")));
        waitFor("interstitial", IronSource::isInterstitialReady);
        // A successful start sends Unity no messages.
        assertEquals(List.of(), UnityPlayer.messages);
    }

    @Test
    public void anInterstitialShownThroughTheAdapterReachesUnityWhenItCloses() throws Exception {
        waitFor("interstitial", IronSource::isInterstitialReady);
        // Showing ad type 2 starts the adapter's interstitial activity.
        AdManager.getInstance().showAd(2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
        InterstitialAdActivity screen = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
        // The title comes from the ad the server served.
        assertEquals("Idle Restaurant Deal", screen.adView.titleView.getText().toString());
        // Three seconds in, Unity has still heard nothing, because the result is sent on close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of(), UnityPlayer.messages);
        screen.adView.findViewById(R.id.flat_layout_close).performClick();
        // Closing the interstitial sends AdSucceed with the same type.
        assertEquals(List.of("AdManager.AdSucceed(2)"), UnityPlayer.messages);
        // and the next one loads
        waitFor("reload", () -> hitsSinceInit("/api/adx/adx/ads_info").size() >= 2);
    }

    @Test
    public void aRewardedAdWithNoRewardedNetworkFails() {
        // No rewarded network is set up, so showing type 1 fails at once, without a wait.
        AdManager.getInstance().showAd(1);
        assertEquals(List.of("AdManager.AdFailed(1)"), UnityPlayer.messages);
    }

    @Test
    public void goToUrlOpensThePageTracksItOnceAndItsCloseWebViewClosesIt() throws Exception {
        String page = standIn.url() + "/files/web_ad.html";
        String track = standIn.url() + "/track/page/";
        // The three tracking URLs share a prefix, so this page's hits can be filtered together.
        AdManager.getInstance().goToUrl(page, track + "export", track + "show", track + "click");
        HyyWebActivity screen = openPage();
        WebView web = webView(screen);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Each callback runs twice, yet the sorted hits below must list each tracker exactly once.
        for (int i = 0; i < 2; i++) {
            client.onPageStarted(web, page, null);
            client.onPageFinished(web, page);
            client.shouldOverrideUrlLoading(web, "weixin://dl/business");
        }
        // Waits for three hits; the exact list then shows no duplicate had arrived by that time.
        waitFor("tracking", () -> standIn.hits("/track/page/").size() >= 3);
        assertEquals(List.of("/track/page/click", "/track/page/export", "/track/page/show"),
                standIn.hits("/track/page/").stream().map(h -> h.path).sorted().collect(Collectors.toList()));

        // the page's close_webView, which Ad_WebClient injects, calls JavaInstance.adBreak('1', ...)
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("close_webView=function(){"));
        ((HyyWebActivity.JavaInstance) shadowOf(web).getJavascriptInterface("JavaInstance")).adBreak("1", "{}");
        // adBreak with '1' finishes the page.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void purchaseFailsAndAPendingPayIdTurnsTheNextAdResultIntoAPurchaseResult() {
        // purchase(1) fails and leaves a pending pay id, so the first showAd(1) reports
        // PurchaseFailed instead of an ad result; the second gives AdFailed(1), so the id is used
        // only once.
        AdManager.getInstance().purchase(1);
        AdManager.getInstance().showAd(1);
        AdManager.getInstance().showAd(1);
        assertEquals(List.of("AdManager.PurchaseFailed()", "AdManager.PurchaseFailed()", "AdManager.AdFailed(1)"),
                UnityPlayer.messages);
    }

    @Test
    public void webClientClosesOnBlankHandsApkMarketAndOtherSchemesToAppsAndLoadsTheRest() {
        // Empty tracking URLs, since only the page itself matters here.
        AdManager.getInstance().goToUrl(standIn.url() + "/files/web_ad.html", "", "", "");
        HyyWebActivity screen = openPage();
        WebView web = webView(screen);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String apk = standIn.url() + "/files/game.apk";
        // with no app to open them, apk and market links load in the page, as other http links do
        for (String url : Arrays.asList(standIn.url() + "/files/next.html", apk, "market://details?id=com.example.game")) {
            // Each link returns true and loads in the same view.
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
        }
        assertFalse(screen.isFinishing());
        // about:blank is not overridden and finishes the page.
        assertFalse(client.shouldOverrideUrlLoading(web, "about:blank"));
        assertTrue(screen.isFinishing());

        // From here, installed apps accept http, market and one more scheme, so the same links now
        // leave the page.
        addViewer("com.example.browser", "http");
        addViewer("com.android.vending", "market");
        addViewer("com.example.chat", "weixin");
        for (String url : Arrays.asList(apk, "market://details?id=com.example.game", "weixin://dl/business")) {
            // A new page for each link, since handing a link to an app finishes the page it came
            // from.
            screen = Robolectric.buildActivity(HyyWebActivity.class).setup().get();
            web = webView(screen);
            client = shadowOf(web).getWebViewClient();
            // The apk link returns false and the others return true, yet each starts a viewer for
            // its URL.
            assertEquals(url, !url.equals(apk), client.shouldOverrideUrlLoading(web, url));
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(url, opened.getDataString());
            assertFalse(screen.isFinishing());
            // The page finishes one second after handing a link to an app.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(url, screen.isFinishing());
        }
    }

    @Test
    public void adapterStartsTheSdkOnceAndReportsLoadFailuresWithTheSdkCode() throws Exception {
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        TorroNoCustomAdapter adapter = new TorroNoCustomAdapter();
        adapter.init(new AdData(Map.of("appid", "torrono-demo-app", "appToken", "0123456789abcdef")),
                activity.getApplication(), record(NetworkInitializationListener.class, calls));
        adapter.init(new AdData(Map.of("appid", "idle-restaurant", "appToken", "idlerestaurant16")),
                activity.getApplication(), record(NetworkInitializationListener.class, calls));
        assertEquals("torrono-demo-app", FlatAdSDK.getAppId());
        assertEquals(List.of("onInitSuccess []", "onInitSuccess []"), calls);

        calls.clear();
        TorroNoCustomInterstitial interstitial = new TorroNoCustomInterstitial(new NetworkSettings("TorroNo", Map.of()));
        // For this unit id the load fails, and the listener gets 40102 as the code with an
        // internal error type.
        AdData unit = new AdData(Map.of("unitId", "err_40102"));
        interstitial.loadAd(unit, activity, record(InterstitialAdListener.class, calls));
        waitFor("load failure", () -> !calls.isEmpty());
        assertEquals(List.of("onAdLoadFailed [ADAPTER_ERROR_TYPE_INTERNAL, 40102, adx curtains]"), calls);
        // A failed load leaves no ad available.
        assertFalse(interstitial.isAdAvailable(unit));
    }

    /** A listener that records each call as "method [arguments]". */
    private static <T> T record(Class<T> type, List<String> calls) {
        // Every call returns null, which suits the listeners' void methods; a null args array
        // prints as [], so a call without arguments reads "onInitSuccess []".
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    calls.add(method.getName() + " " + Arrays.toString(args == null ? new Object[0] : args));
                    return null;
                }));
    }

    private List<AdServerStandIn.Hit> hitsSinceInit(String path) {
        // Copies the log before taking the subList view, so the view does not rest on the live
        // list.
        List<AdServerStandIn.Hit> hits = new ArrayList<>(standIn.hits());
        return hits.subList(hitsBeforeInit, hits.size()).stream().filter(h -> h.path.startsWith(path)).collect(Collectors.toList());
    }

    private HyyWebActivity openPage() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HyyWebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HyyWebActivity.class, intent).setup().get();
    }

    private static WebView webView(HyyWebActivity screen) {
        // The page's WebView is the first child of its content view.
        return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<View> children(ViewGroup group) {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            children.add(group.getChildAt(i));
        }
        return children;
    }

    /**
     * Registers an activity with a VIEW filter, the DEFAULT category and one scheme, which
     * implicit VIEW intents for that scheme need in order to resolve to it.
     */
    private void addViewer(String packageName, String scheme) {
        ComponentName viewer = new ComponentName(packageName, packageName + ".Viewer");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }
}
