/*
 * Gives each test class one server for all its tests and a freshly initialized SDK for each test.
 * initialize is the @Before step that the subclasses rely on: it records the init failure code and
 * clears BaseAd.contentCache. The helpers build native ads whose NativeLoad listener records
 * results, poll with await while running the main looper, decode form bodies and filter the events
 * the server received by request id.
 */
package com.torrono.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torrono.sdk.builder.BaseAd;
import com.torrono.sdk.builder.BaseNativeAd;
import com.torrono.sdk.callback.InitListener;
import com.torrono.sdk.callback.NativeAdListener;
import com.torrono.sdk.response.Ad;
import com.torrono.sdk.statics.ErrorCode;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.AdServerStandIn;
import standin.TorronoRoutes;

/** Starts the ad-server stand-in and initializes the SDK against it, as a host app would. */
public abstract class TorronoTestSupport {
    static final String APP_ID = "torrono-demo-app";
    static final String TOKEN = "0123456789abcdef";
    /**
     * Static, so every test in a class shares one server and its list of hits.
     */
    static AdServerStandIn server;
    Application app;
    int initFailureCode;

    @BeforeClass
    public static void startServer() throws IOException {
        server = AdServerStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void initialize() {
        // The server's URL is set as a system property before the SDK starts.
        System.setProperty("torrono.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // Clearing the content cache keeps an ad or bid result from an earlier test from being
        // handed to this one.
        BaseAd.contentCache.clear();
        FlatAdSDK.initialize(app, APP_ID, TOKEN, new InitListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only the code is kept; FlatAdSDKTest asserts it.
                initFailureCode = code;
            }
        });
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs any callbacks posted to the main looper, and the 10 ms sleep gives
            // background work time between checks; a timeout fails the test through the
            // AssertionError.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * loaded collects each success in order, so a second delivery shows as size 2; error keeps the
     * latest failure.
     */
    static class NativeLoad implements NativeAdListener {
        BaseNativeAd ad;
        final List<Ad> loaded = new ArrayList<>();
        ErrorCode error;

        @Override
        public void onAdLoadSuc(Ad ad) {
            loaded.add(ad);
        }

        @Override
        public void onAdLoadFail(ErrorCode errorCode) {
            error = errorCode;
        }

        @Override
        public void onAdExposure() {
        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdDestroy() {
        }
    }

    NativeLoad nativeAd(String unitId) {
        NativeLoad load = new NativeLoad();
        // The empty braces make an anonymous subclass, so the test can create a BaseNativeAd
        // directly.
        load.ad = new BaseNativeAd(app, unitId) {
        };
        load.ad.setAdListener(load);
        return load;
    }

    /** Loads a native ad unit and waits for the listener. */
    NativeLoad load(String unitId) {
        NativeLoad load = nativeAd(unitId);
        load.ad.loadAd();
        // This returns on either outcome; if neither arrives within 10 s, await throws.
        await(() -> !load.loaded.isEmpty() || load.error != null);
        return load;
    }

    static Map<String, String> form(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            // Splitting at the first = keeps a value that contains = whole; for example,
            // "a=1&b=x%3Dy" gives a to 1 and b to x=y.
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return params;
    }

    /**
     * Keeps the recorded events whose req_id matches, in the order they arrived.
     */
    static List<Map<String, String>> events(String reqId) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> event : TorronoRoutes.events) {
            if (reqId.equals(event.get("req_id"))) {
                found.add(event);
            }
        }
        return found;
    }
}
