/*
 * Drives the mobiad SDK end to end inside a Robolectric JUnit run. It points the SDK at a local ad
 * server through the mobiad.server system property, initializes it on a plain Activity, then asks
 * for a float icon, a bubble and a reward ad, waiting after each call until its result appears.
 * waitFor advances Robolectric's paused clock in 20 ms steps while giving background threads real
 * time to run. waitForView builds on waitFor to catch the newest child of the window's decor view,
 * so each overlay must be caught right after the call that adds it. describe reports an
 * ImageView's bitmap size.
 */
package com.jalterel.mobiad.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalterel.mobiad.MobiAdSdk;
import com.jalterel.mobiad.R;
import com.jalterel.mobiad.activity.bubble.MobiBubbleAdView;
import com.jalterel.mobiad.activity.floaticon.MobiFloatIconAdView;
import com.jalterel.mobiad.activity.reward.MobiAdView;
import com.jalterel.mobiad.advertise.reward.MobiRewardAd;
import com.jalterel.mobiad.advertise.reward.MobiRewardAdListener;
import com.jalterel.mobiad.common.MobiAdError;
import com.jalterel.mobiad.configs.MobiAdGlobalConfig;
import com.jalterel.mobiad.configs.SdkInitConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AdServerStandIn;
import standin.MobiadRoutes;

/**
 * The com.jalterel.mobiad example, run under Robolectric (see README): it does a host app's part. It starts the
 * ad-server stand-in, points the SDK at it with mobiad.server, and on an Activity starts the SDK, a float icon,
 * a bubble and a reward ad, printing what each did and the events the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class MobiAdExample {

    @Test
    public void run() throws Exception {
        // animations and countdowns follow the clock, which moves on as the example waits
        ShadowChoreographer.setPaused(true);
        // The property is set before any SDK call, because it is how the SDK is pointed at this
        // server.
        AdServerStandIn server = AdServerStandIn.start();
        System.setProperty("mobiad.server", server.url());
        System.out.println("ad-server stand-in at " + server.url());
        // setup() takes the Activity through create, start and resume, so its window and decor
        // view exist before any overlay view is added.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MobiAdSdk.INSTANCE.initSdk(activity, new SdkInitConfig("example-app-key"));
        // initSdk returns before its config is there; waiting for a non-null API config also gives
        // the getBubble() call below an object to read.
        waitFor(() -> MobiAdGlobalConfig.INSTANCE.getApiConfig() != null);
        System.out.println("initSdk: language " + MobiAdGlobalConfig.INSTANCE.getLanguage()
                + ", user " + MobiAdGlobalConfig.INSTANCE.getUser().getUuid()
                + ", bubble daily limit " + MobiAdGlobalConfig.INSTANCE.getApiConfig().getBubble().getDailyCount());

        MobiAdSdk.INSTANCE.startShowFloatIcon("float_icon", null);
        // Blocks until the newest decor child is a MobiFloatIconAdView, or fails with an
        // AssertionError after 20 s of real time.
        MobiFloatIconAdView icon = waitForView(activity, MobiFloatIconAdView.class);
        System.out.println("startShowFloatIcon: icon at (" + icon.getX() + ", " + icon.getY() + ") showing "
                + describe(icon.findViewById(R.id.gif_view)));

        MobiAdSdk.INSTANCE.startShowBubble("bubble");
        MobiBubbleAdView bubble = waitForView(activity, MobiBubbleAdView.class);
        View bubbleImage = bubble.findViewById(R.id.gif_view);
        // The loop runs until the image's x is past 0, that is, until its floating animation has
        // moved it; with the choreographer paused, only waitFor's idleFor steps advance that
        // animation.
        waitFor(() -> bubbleImage.getX() > 0);
        System.out.println("startShowBubble: bubble floating at (" + bubbleImage.getX() + ", " + bubbleImage.getY()
                + ") showing " + describe((ImageView) bubbleImage));

        MobiRewardAd reward = new MobiRewardAd("reward");
        reward.setListener(new MobiRewardAdListener() {
            public void onAdLoaded(String id) { System.out.println("reward " + id + ": loaded"); }
            public void onAdLoadFailed(String id, MobiAdError e) { System.out.println("reward " + id + ": load failed " + e.getCode()); }
            public void onAdDisplayed(String id) { System.out.println("reward " + id + ": displayed"); }
            public void onAdDisplayFailed(String id, MobiAdError e) { System.out.println("reward " + id + ": display failed " + e.getCode()); }
            public void onAdClosed(String id) { System.out.println("reward " + id + ": closed"); }
            public void onAdClicked(String id) { System.out.println("reward " + id + ": clicked"); }
            public void onLeaveApp(String id) { System.out.println("reward " + id + ": left the app"); }
        });
        reward.load();
        // show() is called only once isReady reports true.
        waitFor(reward::isReady);
        reward.show();
        // Robolectric records the Intent that show() starts instead of launching it, so the
        // example waits for it and builds MobiAdView from that same Intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MobiAdView screen = Robolectric.buildActivity(MobiAdView.class, intent).setup().get();
        VideoView video = screen.findViewById(R.id.video_view);
        TextView countDown = screen.findViewById(R.id.count_down);
        // Only the file name is printed: for a path such as "/cache/ads/v.mp4", the text after the
        // last '/' is "v.mp4".
        String path = shadowOf(video).getVideoPath();
        System.out.println("MobiRewardAd.show: MobiAdView plays the cached " + path.substring(path.lastIndexOf('/') + 1)
                + ", countdown " + countDown.getText() + " s");
        View close = screen.findViewById(R.id.view_close);
        // Each waitFor pass moves the clock 20 ms, which lets the countdown run until the close
        // button turns visible.
        waitFor(() -> close.getVisibility() == View.VISIBLE);
        // Robolectric plays no video, so the completion callback is fired by hand, with a null
        // MediaPlayer, before close is clicked.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        close.performClick();
        System.out.println("reward ad: close shown after the countdown and clicked, screen finishing " + screen.isFinishing());

        // Waits for both the server's record of "reward.video.close" and isReady, so the server is
        // stopped only after that report has arrived.
        waitFor(() -> MobiadRoutes.reported(server).contains("reward.video.close") && reward.isReady());
        System.out.println("events the server received at /report: " + MobiadRoutes.reported(server));
        server.stop();
    }

    /**
     * Expects a BitmapDrawable: any other drawable type fails the cast, and an empty ImageView
     * fails with a NullPointerException.
     */
    private static String describe(ImageView image) {
        BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
        return "a " + drawable.getBitmap().getWidth() + "x" + drawable.getBitmap().getHeight() + " image";
    }

    private static <T extends View> T waitForView(Activity activity, Class<T> type) throws InterruptedException {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Only the last child is checked. On an empty decor, getChildAt(-1) returns null,
        // isInstance is false, and the wait goes on.
        waitFor(() -> type.isInstance(decor.getChildAt(decor.getChildCount() - 1)));
        return type.cast(decor.getChildAt(decor.getChildCount() - 1));
    }

    /** Lets the clock and the main looper run until the condition holds (network calls run on their own threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is in real time, not looper time, so a stuck condition ends the run after
        // 20 s.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass moves the looper clock 20 ms and then sleeps 5 ms of real time for network
            // threads. A 3 s countdown, for example, needs about 150 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }
}
