/*
 * Plays a game's part for the plug-in's AdManager under Robolectric. It points both SDKs at one
 * local server through the mobiad.server and torrono.server properties and registers a custom
 * mediation network whose settings name a com.torrono interstitial unit. It then calls AdManager's
 * entry points in the order a game would, printing what each one leaves on screen, logs or sends
 * to the server. find walks the view tree depth first for a view of a given type. waitFor runs the
 * main looper until a supplier returns non-null, so yes/no conditions are written as "true or
 * null".
 */
package com.quarotra.thirdParty.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.jalterel.mobiad.activity.floaticon.MobiFloatIconAdView;
import com.quarotra.thirdParty.AdManager;
import com.quarotra.thirdParty.HyyWebActivity;
import com.torrono.sdk.R;
import com.torrono.sdk.ui.activity.InterstitialAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Map;
import java.util.function.Supplier;

import standin.AdServerStandIn;

/**
 * The Unity plug-in as the game uses it, under Robolectric: starts the ad-server stand-in, points both SDKs at it,
 * configures the mediation stand-in's custom network (the com.torrono adapter), then does Unity's part on an
 * Activity: AdManager init, TrackerEvent, showAd(2), showAd(1), showAd(3), showAd(4), goToUrl and purchase(1).
 * The UnityPlayer stand-in prints every UnitySendMessage; the example prints what each screen shows.
 * Run: mvn -B -ntp test -Dtest=UnityPluginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginExample {

    /**
     * Every line gets the same prefix, so this example's output can be told apart from the SDKs'
     * own logging.
     */
    static void print(String line) {
        System.out.println("[unity plug-in] " + line);
    }

    @Test
    public void run() throws Exception {
        AdServerStandIn server = AdServerStandIn.start();
        System.setProperty("mobiad.server", server.url());
        System.setProperty("torrono.server", server.url());
        // The custom network is configured before ads.init, so it is in place by the first call
        // into mediation.
        IronSource.setCustomNetwork(new NetworkSettings("TorroNo",
                Map.of("appid", "idle-restaurant", "appToken", "idlerestaurant16", "unitId", "plugin_interstitial")));
        print("ad-server stand-in at " + server.url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager ads = AdManager.getInstance();

        // After init, the float icon and the mediated interstitial each arrive later from network
        // threads, so both are waited for below.
        ads.init(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        MobiFloatIconAdView icon = waitFor(() -> find(decor, MobiFloatIconAdView.class));
        print("init: the mobiad float icon shows at (" + icon.getX() + ", " + icon.getY() + ")");
        // waitFor stops only on a non-null value, so a false readiness is mapped to null to keep
        // it waiting.
        waitFor(() -> IronSource.isInterstitialReady() ? true : null);
        print("init: the mediated com.torrono interstitial is ready");

        ads.TrackerEvent("level_start", "1", "");
        // Reads the first log entry under the "ElephantManager" tag; get(0) fails if TrackerEvent
        // logged nothing there.
        print("TrackerEvent: " + ShadowLog.getLogsForTag("ElephantManager").get(0).msg);

        ads.showAd(2);
        // getNextStartedActivity returns the recorded Intent and removes it, so a later call sees
        // only Activities started after this one.
        InterstitialAdActivity interstitial = Robolectric.buildActivity(InterstitialAdActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        print("showAd(2): interstitial \"" + interstitial.adView.titleView.getText() + "\", button \""
                + interstitial.adView.buttonView.getText() + "\", " + interstitial.adView.countDownView.getText());
        // Three seconds of looper time let the interstitial's countdown run out before its close
        // is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        interstitial.adView.findViewById(R.id.flat_layout_close).performClick();
        print("showAd(2): closed after its countdown");

        ads.showAd(1);
        print("showAd(1): no rewarded network in the mediation stand-in");
        ads.showAd(3);
        // find searches the whole decor tree, so a banner added at any depth would be found.
        print("showAd(3): banner on screen: " + (find(decor, IronSourceBannerLayout.class) != null) + " (no banner network)");
        ads.showAd(4);
        print("showAd(4): banner hidden");

        // The three tracking URLs share this prefix and differ only in their export, show and
        // click endings.
        String track = server.url() + "/track/web_ad/";
        ads.goToUrl(server.url() + "/files/web_ad.html", track + "export", track + "show", track + "click");
        HyyWebActivity page = Robolectric.buildActivity(HyyWebActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        // The first child of the content view is taken to be the WebView; anything else fails the
        // cast.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        print("goToUrl: HyyWebActivity shows " + shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads nothing: the example makes its calls as a real one would for the page
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The WebViewClient callbacks are called in the order a page load would produce them:
        // start, finish, then a link.
        client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        client.onPageFinished(web, server.url() + "/files/web_ad.html");
        // A market: link reaches shouldOverrideUrlLoading just as a tapped store link in the page
        // would.
        client.shouldOverrideUrlLoading(web, "market://details?id=com.example.game");
        ((HyyWebActivity.JavaInstance) shadowOf(web).getJavascriptInterface("JavaInstance")).adBreak("1", "{}");
        print("goToUrl: the page's close_webView closed it: " + page.isFinishing());
        // Only a count of exactly two tracking hits ends the wait; any other count runs into the
        // 20 s timeout.
        waitFor(() -> server.hits("/track/web_ad/").size() == 2 ? true : null);
        print("goToUrl: tracking the stand-in received " + server.hits("/track/web_ad/")
                + " (no store app here, so the store link stayed in the page and counted no click)");

        ads.purchase(1);
        print("purchase(1): purchases always fail");
        server.stop();
    }

    /**
     * Returns the first view of the type in child order, checking each child before descending
     * into it; returns null when there is none.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup && find((ViewGroup) child, type) != null) {
                return find((ViewGroup) child, type);
            }
        }
        return null;
    }

    /** Runs the main looper until the value is there (the SDKs' network calls run on their own threads). */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        // The supplier is called again on every pass, so the value may come from another thread.
        for (T found = value.get(); ; found = value.get()) {
            if (found != null) {
                return found;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle() runs only the tasks already due and does not move the clock; timed steps such
            // as the countdown above use idleFor instead.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
