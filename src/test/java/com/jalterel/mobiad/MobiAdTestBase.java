package com.jalterel.mobiad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jalterel.mobiad.configs.SdkInitConfig;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AdServerStandIn;
import standin.MobiadRoutes;

/** One stand-in for all the SDK's tests (its singletons keep the server URL they first read). */
public abstract class MobiAdTestBase {
    protected static AdServerStandIn standIn;
    protected Activity activity;
    /** Reports made before this test began (the stand-in serves the whole JVM). */
    private int reportsBefore;

    @Before
    public void initSdk() throws Exception {
        if (standIn == null) {
            standIn = AdServerStandIn.start();
            // The property is set before the first initSdk, since the SDK's singletons keep the
            // URL they read first.
            System.setProperty("mobiad.server", standIn.url());
        }
        // This is counted before this test's init, so reports made by the init belong to this
        // test.
        reportsBefore = reported().size();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobiAdSdk.INSTANCE.initSdk(activity, new SdkInitConfig("test-app-key"));
    }

    /** Runs the main looper until the condition holds (the SDK's network calls run on their own threads). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // A wall-clock limit of 10 s; on timeout the test fails and names what it waited for.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Idling runs callbacks posted to the main thread; the sleep gives background threads
            // time to move.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Moves the clock in frame-sized steps (with a paused Choreographer, animations run frame by frame). */
    protected static void advance(Duration duration) {
        // For example, 2 s is 100 steps of 20 ms. A length that is not a multiple of 20 rounds up:
        // 30 ms runs 40 ms.
        for (long ms = 0; ms < duration.toMillis(); ms += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected static List<String> reported() {
        return MobiadRoutes.reported(standIn);
    }

    /** Waits for the event to be reported during this test. */
    protected void waitForReport(String event) throws InterruptedException {
        waitFor("report " + event, () -> {
            List<String> reported = reported();
            // Only reports since reportsBefore count, so an earlier test's report cannot satisfy
            // this.
            return reported.subList(reportsBefore, reported.size()).contains(event);
        });
    }
}
