/*
 * Tests the SDK's start-up and bidding paths. The base class's @Before initialize has already
 * called FlatAdSDK.initialize, so the first test checks what that call left behind: a registered
 * PackageReceiver, the config answer stored in shared preferences and the form sent to the config
 * endpoint. A second initialize then sends the stored time back. The bidding tests capture the
 * single callback in Bid, check that winBidding sends one win notice, and check that a bid result
 * is handed over by the next loadAd without a new request.
 */
package com.torrono.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrono.sdk.callback.AdBiddingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import internal.ads.core.download.PackageReceiver;
import standin.AdServerStandIn.Hit;

@RunWith(RobolectricTestRunner.class)
public class FlatAdSDKTest extends TorronoTestSupport {

    /**
     * success stays null until the callback fires, and await polls for that. price starts at -1,
     * so a price that was never set differs from a reported 0.
     */
    static class Bid implements AdBiddingListener {
        Boolean success;
        float price = -1;

        @Override
        public void getBidding(boolean success, float price) {
            this.success = success;
            this.price = price;
        }
    }

    @Test
    public void initializeSendsConfigRequestStoresAnswerAndReportsMissingPlayServices() throws Exception {
        // Play services is absent under Robolectric: the SDK's own fallback reports 10000
        assertEquals(10000, initFailureCode);
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.getBroadcastReceiver() instanceof PackageReceiver));
        SharedPreferences prefs = app.getSharedPreferences("flat_sdk_pref", Context.MODE_PRIVATE);
        // The config answer is stored asynchronously, so the test polls until the key exists
        // before it reads the values.
        await(() -> prefs.contains("last_update_time"));
        assertEquals("1718000000", prefs.getString("last_update_time", null));
        assertEquals(1f, prefs.getFloat("last_upload_log_ratio", 0), 0);
        List<Hit> config = server.hits("/api/tracker/config/sdk_conf");
        Map<String, String> params = form(config.get(config.size() - 1).body);
        assertEquals(APP_ID, params.get("appid"));
        assertEquals(TOKEN, params.get("token"));
        assertEquals("1.4.4", params.get("sdk_ver"));
        assertEquals(app.getPackageName(), params.get("pkg"));
        // On the first start nothing is stored yet, so the field is left out of the request.
        assertFalse(params.containsKey("lastupdatetime"));

        // the next start sends the stored update time
        int before = config.size();
        initialize();
        await(() -> server.hits("/api/tracker/config/sdk_conf").stream().skip(before)
                .anyMatch(hit -> hit.body.contains("lastupdatetime=1718000000")));
    }

    @Test
    public void biddingReportsPriceAndWinBiddingSendsWinNoticeOnce() throws Exception {
        NativeLoad load = nativeAd("native_json");
        Bid bid = new Bid();
        load.ad.bidding(bid);
        await(() -> bid.success != null);
        assertTrue(bid.success);
        assertEquals(1.5f, bid.price, 0);
        // Bidding fetches and prices the ad but does not deliver it to the load listener.
        assertTrue(load.loaded.isEmpty());

        load.ad.winBidding();
        await(() -> !server.hits("/torrono/win/native_json").isEmpty());
        // The pause gives a duplicate win notice time to arrive, so the count of 1 proves the
        // notice went out only once.
        Thread.sleep(200);
        assertEquals(1, server.hits("/torrono/win/native_json").size());

        Bid lost = new Bid();
        // err_40101 makes the load fail, and bidding reports that failure as false with price 0.
        nativeAd("err_40101").ad.bidding(lost);
        await(() -> lost.success != null);
        assertFalse(lost.success);
        assertEquals(0f, lost.price, 0);
    }

    @Test
    public void biddingResultIsDeliveredOnceByLoadAd() {
        NativeLoad load = nativeAd("native_json");
        Bid bid = new Bid();
        load.ad.bidding(bid);
        await(() -> bid.success != null);
        int requests = server.hits("/api/adx/adx/ads_info").size();

        // This loadAd hands over the ad fetched by bidding at once: the ad is in loaded with no
        // await, and the request count is unchanged.
        load.ad.loadAd();
        assertEquals(1, load.loaded.size());
        assertEquals("Json Title", load.loaded.get(0).getTitle());
        assertEquals(requests, server.hits("/api/adx/adx/ads_info").size());

        // The bid result has been used, so the second loadAd sends a new request and delivers its
        // ad later, which is why this step waits.
        load.ad.loadAd();
        await(() -> load.loaded.size() == 2);
        assertEquals(requests + 1, server.hits("/api/adx/adx/ads_info").size());
        assertNull(load.error);
    }
}
