/*
 * Drives AdEventLogger against the test server from TorronoTestSupport and inspects what reaches
 * /tracking/sdk_log. Reports are sent asynchronously, so each test polls with await before it
 * asserts. events(reqId) gives back the logged events for one request id as field maps. The tests
 * cover the fields of a close report, impressions deduplicated by request id and creative, and the
 * cap on retries when TorronoRoutes.logFailures makes the server reject posts.
 */
package com.torrono.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torrono.sdk.response.AdContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.TorronoRoutes;
import u58f.u58f.u58f.network.AdEventLogger;

@RunWith(RobolectricTestRunner.class)
public class AdEventLoggerTest extends TorronoTestSupport {

    /**
     * Builds the least AdContent the logger reads; the unit id "unit-log" comes back as the tagid
     * field.
     */
    static AdContent content(String reqId, String creativeId) {
        AdContent content = new AdContent();
        content.req_id = reqId;
        content.creative_id = creativeId;
        content.unitid = "unit-log";
        content.ad_type = "Interstitial";
        return content;
    }

    @Test
    public void loggedEventIsEncryptedWithTheTokenAndDecryptsToItsFields() {
        AdEventLogger.reportClose(content("req-log", "cr-log"), app, "interstitial");
        await(() -> !events("req-log").isEmpty());
        Map<String, String> event = events("req-log").get(0);
        assertEquals("close", event.get("act"));
        assertEquals("ad_sdk_action", event.get("action"));
        assertEquals("interstitial", event.get("format"));
        assertEquals("unit-log", event.get("tagid"));
        assertEquals("cr-log", event.get("creative_id"));
        assertEquals(app.getPackageName(), event.get("pkg"));
        assertEquals("adsdk", event.get("anm"));
        // The log post's query holds only appid, so removing the prefix must leave exactly APP_ID.
        assertEquals(APP_ID, server.hits("/tracking/sdk_log").get(0).query.replace("appid=", ""));
    }

    @Test
    public void impressionsAreLoggedOncePerReqIdAndCreative() throws Exception {
        AdEventLogger.reportImpression(content("req-imp", "a"), app, "native", "0");
        AdEventLogger.reportImpression(content("req-imp", "a"), app, "native", "0");
        AdEventLogger.reportImpression(content("req-imp", "b"), app, "native", "0");
        await(() -> events("req-imp").size() >= 2);
        // Two events are enough to go on, but the 300 ms pause lets a late duplicate arrive so
        // that the exact count of 2 below can catch it.
        Thread.sleep(300);
        Set<String> creatives = new HashSet<>();
        for (Map<String, String> event : events("req-imp")) {
            creatives.add(event.get("creative_id"));
        }
        assertEquals(2, events("req-imp").size());
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), creatives);
    }

    @Test
    public void failedLogPostIsRetriedThreeTimesAtMost() throws Exception {
        // Two rejected posts and then a success: the first post plus two retries make three hits,
        // and retryCount is expected to read 1 once done.
        TorronoRoutes.logFailures.set(2);
        int posts = server.hits("/tracking/sdk_log").size();
        AdEventLogger.reportClose(content("req-retry", "cr"), app, "interstitial");
        await(() -> !events("req-retry").isEmpty());
        await(() -> AdEventLogger.retryCount == 1);
        assertEquals(posts + 3, server.hits("/tracking/sdk_log").size());

        // With ten failures queued, posting stops after four hits (one plus three retries) and the
        // event is never recorded.
        TorronoRoutes.logFailures.set(10);
        int before = server.hits("/tracking/sdk_log").size();
        AdEventLogger.reportClose(content("req-lost", "cr"), app, "interstitial");
        await(() -> server.hits("/tracking/sdk_log").size() == before + 4);
        await(() -> AdEventLogger.retryCount == 1);
        Thread.sleep(300);
        // The sleep and the idled main looper give any further retry time to show, so the equal
        // count below proves there was none.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 4, server.hits("/tracking/sdk_log").size());
        assertTrue(events("req-lost").isEmpty());
        // The failure counter is shared, so it is reset to keep the server healthy for later
        // tests.
        TorronoRoutes.logFailures.set(0);
    }
}
