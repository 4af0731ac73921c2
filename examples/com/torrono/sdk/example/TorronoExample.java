/*
 * Uses the com.torrono SDK the way a host app would, inside a Robolectric JUnit run. It points the
 * SDK at a local server through the torrono.server property, initializes it, and then goes through
 * the interstitial, rewarded, banner, native and interactive formats one after another. Each
 * format gets its own Printer, whose loaded and rewarded flags are what waitFor polls. An ad's
 * screen is built from the Intent Robolectric recorded instead of launching, and pass moves the
 * looper clock so countdowns elapse. opened consumes the next recorded Intent. Together, opened
 * and getNextStartedActivity depend on the order in which screens are started.
 */
package com.torrono.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.R;
import com.torrono.sdk.builder.BaseNativeAd;
import com.torrono.sdk.builder.InterstitialAd;
import com.torrono.sdk.builder.RewardedAd;
import com.torrono.sdk.callback.BannerAdListener;
import com.torrono.sdk.callback.InteractiveAdListener;
import com.torrono.sdk.callback.InitListener;
import com.torrono.sdk.callback.InterstitialAdListener;
import com.torrono.sdk.callback.NativeAdListener;
import com.torrono.sdk.callback.RewardedAdListener;
import com.torrono.sdk.response.Ad;
import com.torrono.sdk.statics.ErrorCode;
import com.torrono.sdk.ui.activity.DownloadManagerActivity;
import com.torrono.sdk.ui.activity.InteractiveWebActivity;
import com.torrono.sdk.ui.activity.InterstitialAdActivity;
import com.torrono.sdk.ui.activity.RewardedActivity;
import com.torrono.sdk.ui.view.BannerAdView;
import com.torrono.sdk.ui.view.InteractiveView;
import com.torrono.sdk.ui.view.NativeAdLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import ads.rewarded.InterstitialAdView;
import ads.rewarded.RewardedAdView;
import app.ads.bridge.JsAdBridge;
import app.ads.core.download.model.DownloadExtra;
import app.ads.core.download.task.DownloadItem;
import internal.ads.core.common.AdUtils;
import sdk.internal.core.download.DownloadManager;
import sdk.internal.core.presenter.InteractiveAdPresenter;
import standin.AdServerStandIn;

/**
 * The com.torrono SDK as a host app uses it: starts the ad-server stand-in, points the SDK at it
 * (torrono.server), initializes the SDK, then loads and shows an interstitial, a rewarded ad, a banner,
 * a native ad and an interactive ad (its page, a download and the download list) on an Activity,
 * printing each callback and what each screen shows.
 * Runs under Robolectric: mvn -B -ntp test -Dtest=TorronoExample -Dsurefire.failIfNoSpecifiedTests=false
 * Robolectric plays no video and its clock stands still: the example starts the player's video itself
 * and lets the ads' seconds pass on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class TorronoExample {

    /**
     * Every line gets the "[torrono]" prefix, so the example's output can be told apart from the
     * SDK's own logging.
     */
    static void print(String line) {
        System.out.println("[torrono] " + line);
    }

    /** Prints each callback of one format. */
    static class Printer implements InterstitialAdListener, RewardedAdListener, BannerAdListener, NativeAdListener,
            InteractiveAdListener {
        /**
         * The format name starts each printed callback line, so output from the five formats can
         * be told apart.
         */
        final String format;
        /**
         * Set by either onAdLoadSuc overload, so formats that deliver an Ad and formats that do
         * not both end the load wait.
         */
        boolean loaded;
        /**
         * Set only by onUserEarnedReward; the rewarded step waits on this flag.
         */
        boolean rewarded;

        Printer(String format) {
            this.format = format;
        }

        public void onAdLoadSuc() {
            loaded = true;
            print(format + ": onAdLoadSuc");
        }

        /**
         * Banner, native and interactive loads can report the Ad itself; its title and button text
         * are printed.
         */
        public void onAdLoadSuc(Ad ad) {
            loaded = true;
            print(format + ": onAdLoadSuc(title \"" + ad.getTitle() + "\", button \"" + ad.getAdBtn() + "\")");
        }

        public void onAdLoadFail(ErrorCode errorCode) {
            print(format + ": onAdLoadFail " + errorCode);
        }

        public void onAdExposure() {
            print(format + ": onAdExposure");
        }

        public void onAdClick() {
            print(format + ": onAdClick");
        }

        public void onAdClose() {
            print(format + ": onAdClose");
        }

        public void onAdDestroy() {
            print(format + ": onAdDestroy");
        }

        public void onUserEarnedReward() {
            rewarded = true;
            print(format + ": onUserEarnedReward");
        }
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up quietly after 1000 passes, roughly 10 s of sleep plus looper work, without
        // throwing, so an unmet condition only shows up in a later step.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void pass(int seconds) {
        // Moves the looper clock by whole seconds and runs everything that falls due, so
        // countdowns and timers advance by that amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String opened(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Consumes the next recorded Intent and returns its data URI as text, or "nothing" when no
        // Activity was started.
        return intent == null ? "nothing" : intent.getDataString();
    }

    @Test
    public void run() throws Exception {
        AdServerStandIn server = AdServerStandIn.start();
        System.setProperty("torrono.server", server.url());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialization is given the Application rather than the Activity; its result only
        // prints, and nothing waits on it.
        FlatAdSDK.initialize(host.getApplication(), "torrono-demo-app", "0123456789abcdef", new InitListener() {
            public void onSuccess() {
                print("initialize: onSuccess");
            }

            public void onFailure(int code, String msg) {
                print("initialize: onFailure " + code + " (" + msg + ")");
            }
        });

        Printer interstitialPrinter = new Printer("interstitial");
        InterstitialAd interstitial = new InterstitialAd(host, "interstitial_static");
        interstitial.setAdListener(interstitialPrinter);
        interstitial.loadAd();
        waitFor(() -> interstitialPrinter.loaded);
        interstitial.show();
        // show() only records an Intent; building InterstitialAdActivity from it creates the
        // screen whose views are read below.
        InterstitialAdActivity interstitialScreen = Robolectric.buildActivity(InterstitialAdActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        InterstitialAdView interstitialView = interstitialScreen.adView;
        print("interstitial screen: title \"" + interstitialView.titleView.getText() + "\", button \""
                + interstitialView.buttonView.getText() + "\", rating " + interstitialView.ratingBar.getRating()
                + ", close in \"" + interstitialView.countDownView.getText() + "\"");
        // Three seconds of looper time run the close countdown, so closeEnabled is read after it
        // has ended.
        pass(3);
        print("interstitial screen: after 3 s, close enabled = " + interstitialView.closeEnabled);
        interstitialView.findViewById(R.id.flat_layout_close).performClick();

        Printer rewardedPrinter = new Printer("rewarded");
        RewardedAd rewarded = new RewardedAd(host, "rewarded_vast");
        rewarded.setAdListener(rewardedPrinter);
        rewarded.loadAd();
        waitFor(() -> rewardedPrinter.loaded);
        rewarded.show();
        RewardedActivity rewardedScreen = Robolectric.buildActivity(RewardedActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RewardedAdView rewardedView = rewardedScreen.adView;
        // The media view's first child is taken to be the VideoView; anything else fails the cast.
        VideoView video = (VideoView) rewardedView.adMediaView.getMediaView().getChildAt(0);
        print("rewarded screen: video " + shadowOf(video).getVideoURIString());
        // Robolectric never prepares a video, so onPrepared is called by hand with a null player,
        // and idle() then runs whatever it posted.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
        print("rewarded screen: title \"" + rewardedView.titleView.getText() + "\", button \""
                + rewardedView.buttonView.getText() + "\", \"" + rewardedView.countdownView.getText() + "\"");
        // Five seconds of looper time let the video countdown run before waiting on the reward
        // callback.
        pass(5);
        waitFor(() -> rewardedPrinter.rewarded);
        rewardedView.findViewById(R.id.flat_layout_close).performClick();

        Printer bannerPrinter = new Printer("banner");
        BannerAdView banner = new BannerAdView(host);
        banner.setAdUnitId("banner");
        banner.setAdListener(bannerPrinter);
        banner.loadAd();
        waitFor(() -> bannerPrinter.loaded);
        // The banner is put on screen only after loading, so its views already hold the loaded
        // content when they are printed.
        host.setContentView(banner);
        print("banner: title \"" + banner.titleView.getText() + "\", text \"" + banner.descView.getText()
                + "\", button \"" + banner.buttonView.getText() + "\", icon "
                + (banner.iconView.getDrawable() != null) + ", image " + (banner.imageView.getDrawable() != null));
        // The click's target Intent is read back through opened.
        banner.adContainer.performClick();
        print("banner: the click opened " + opened(host));
        banner.destroy();

        Printer nativePrinter = new Printer("native");
        // The empty braces create an anonymous subclass of BaseNativeAd that overrides nothing.
        BaseNativeAd nativeAd = new BaseNativeAd(host, "native_json") {
        };
        nativeAd.setAdListener(nativePrinter);
        nativeAd.loadAd();
        waitFor(() -> nativePrinter.loaded);
        // The native layout is assembled by hand from loadedContent: a title and a button inside a
        // LinearLayout, added to the NativeAdLayout.
        NativeAdLayout layout = new NativeAdLayout(host);
        LinearLayout content = new LinearLayout(host);
        TextView title = new TextView(host);
        TextView button = new TextView(host);
        title.setText(nativeAd.loadedContent.title);
        button.setText(nativeAd.loadedContent.ad_btn);
        content.addView(title);
        content.addView(button);
        layout.addView(content);
        layout.adContent = nativeAd.loadedContent;
        layout.setAdListener(nativePrinter);
        // Only the title and button are registered as click views, so clicking either one goes
        // through the ad's click handling.
        layout.setClickViews(null, null, Arrays.asList(title, button));
        // The attach listener is registered before setContentView, so attaching the layout is
        // observed.
        layout.registerAttachListener();
        host.setContentView(layout);
        print("native: layout shows \"" + title.getText() + "\" and \"" + button.getText() + "\"");
        button.performClick();
        print("native: the click opened " + opened(host));
        layout.destroy();

        Printer interactivePrinter = new Printer("interactive");
        InteractiveView interactive = new InteractiveView(host);
        // The interactive view is on screen before loadAd, so it is attached when the load result
        // arrives.
        host.setContentView(interactive);
        interactive.setAdUnitId("interactive");
        interactive.setAdListener(interactivePrinter);
        interactive.loadAd();
        waitFor(() -> interactivePrinter.loaded);
        print("interactive: icon shown " + (interactive.getVisibility() == View.VISIBLE && interactive.iconView.getDrawable() != null));
        interactive.iconView.performClick();
        InteractiveWebActivity page = Robolectric.buildActivity(InteractiveWebActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        print("interactive: the click opened the page " + shadowOf(page.webView).getLastLoadedUrl());
        // Robolectric's WebView runs no script: the example calls the JS bridge as the page's Download button does
        JsAdBridge bridge = (JsAdBridge) shadowOf(page.webView).getJavascriptInterface(InteractiveAdPresenter.JS_NAME);
        // Arguments as a page's Download button would send them: the file name, its URL on the
        // local server, the placement, an int, the icon URL and the title.
        bridge.addTask("download", "torrono_app.apk", server.url() + "/files/torrono_app.apk", "interactive", 0,
                server.url() + "/files/torrono_icon.png", "Demo Game");
        // The task is looked up under the key built from the same file name passed to addTask.
        DownloadItem task = DownloadManager.Holder.INSTANCE.taskMap.get(AdUtils.buildKey("torrono_app.apk"));
        Intent[] installer = new Intent[1];
        // The array slot lets the lambda keep the Intent it consumed; the wait ends when the
        // download has started an installer Activity.
        waitFor(() -> (installer[0] = shadowOf(host).getNextStartedActivity()) != null);
        print("interactive: task added, " + task.info.currentSize + " bytes downloaded, badge \""
                + page.floatLayout.numberText.getText() + "\", installer opened for " + installer[0].getType());
        // The page's float layout opens the download list, so its Intent is recorded on the page,
        // not on the host.
        page.floatLayout.performClick();
        DownloadManagerActivity downloads = Robolectric.buildActivity(DownloadManagerActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // The list is read through its adapter; item 0's extraData is cast to DownloadExtra to
        // print its title.
        print("download list: " + downloads.adapter.getItemCount() + " download, \""
                + ((DownloadExtra) downloads.adapter.items.get(0).info.extraData).title + "\", status "
                + downloads.adapter.items.get(0).info.status + " (finished)");
        interactive.closeView.performClick();
        // Closing sends a user_behavior tracking request from another thread, so the example waits
        // until the server has recorded one.
        waitFor(() -> !server.hits("/api/tracker/tracking/user_behavior").isEmpty());
        // Prints whether the first recorded request body names the "close_intr" action.
        print("interactive: close sent " + server.hits("/api/tracker/tracking/user_behavior").get(0).body.contains("close_intr"));

        server.stop();
    }
}
