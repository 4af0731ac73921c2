/*
 * Checks how a native ad unit is requested, parsed and reported. Each test goes through the load
 * helper in TorronoTestSupport, which builds a BaseNativeAd for a unit id, calls loadAd and runs
 * the main looper until the NativeLoad listener holds an ad or an error. The unit id picks the
 * server's answer: one id gives a JSON ad, another a VAST ad, and the rest give one error each.
 * The assertions read the listener's Ad, the ad's loadedContent, AdCache's image cache and the
 * form bodies the server recorded.
 */
package com.torrono.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.Ad;
import com.torrono.sdk.statics.ErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ads.sdk.core.model.AdImageData;
import standin.AdServerStandIn.Hit;
import u58f.u58f.u58f.network.AdCache;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest extends TorronoTestSupport {

    @Test
    public void nativeAdLoadsJsonAndVastAdsAndMapsThemToAd() throws Exception {
        NativeLoad json = load("native_json");
        Ad ad = json.loaded.get(0);
        assertEquals("Json Title", ad.getTitle());
        assertEquals("Json description", ad.getDesc());
        assertEquals("Install", ad.getAdBtn());
        // No await comes before this line, so the image and icon must already be cached under the
        // request id by the time the listener sees success.
        AdImageData images = AdCache.imageCache.get("req-native-json");
        assertEquals(1200, images.image.getWidth());
        assertEquals(110, images.icon.getWidth());
        List<Hit> requests = server.hits("/api/adx/adx/ads_info");
        // The server is static and keeps hits for the whole class, so the last hit is this load's
        // request; form decodes its URL-encoded body.
        Map<String, String> params = form(requests.get(requests.size() - 1).body);
        assertEquals("native_json", params.get("unitid"));
        assertEquals("1", params.get("video_support"));
        assertEquals(APP_ID, params.get("appid"));

        NativeLoad vast = load("native_vast");
        assertEquals("Vast Title", vast.loaded.get(0).getTitle());
        assertEquals("Vast description", vast.loaded.get(0).getDesc());
        // loadedContent holds the parsed VAST fields that Ad does not expose: trackers for each
        // playback stage, the links, the duration and the media URLs. Each expected URL is built
        // from server.url().
        AdContent content = vast.ad.loadedContent;
        String base = server.url();
        assertEquals(Arrays.asList(base + "/torrono/vast/imp1", base + "/torrono/vast/imp2"), content.imp_trackers);
        assertEquals(Arrays.asList(base + "/torrono/vast/start"), content.video.imp_trackers);
        assertEquals(Arrays.asList(base + "/torrono/vast/midpoint"), content.video.imp5_trackers);
        assertEquals(Arrays.asList(base + "/torrono/vast/complete"), content.video.impf_trackers);
        assertEquals(Arrays.asList(base + "/torrono/vast/click"), content.click_trackers);
        assertEquals(base + "/torrono/landing", content.link);
        assertEquals("torronodemo://open", content.deep_link);
        assertEquals("00:00:15", content.duration);
        assertEquals(base + "/files/torrono_video.mp4", content.video.url);
        assertEquals(base + "/files/torrono_image.png", content.getFirstImageUrl());
        assertTrue(content.isLandscape);
        // A non-null proxyUrl means the video is reached through the local proxy; ProxyServerTest
        // checks what that URL serves.
        assertNotNull(content.proxyUrl);
    }

    @Test
    public void vastWithACompanionFirstAndAMediaFileWithoutSizeLoads() {
        NativeLoad load = load("native_vast_companion");
        assertEquals("Companion Title", load.loaded.get(0).getTitle());
    }

    @Test
    public void loadFailuresReachTheListenerWithTheirErrorCode() {
        // LinkedHashMap keeps the cases in the order they were put, so they run in a fixed order.
        // Each key is a unit id whose answer must end in that error code, and the empty id must
        // give FLATErrorCodeNoUnitId.
        Map<String, ErrorCode> cases = new LinkedHashMap<>();
        cases.put("err_40003", ErrorCode.FLATErrorCodeNotValidate);
        cases.put("err_40101", ErrorCode.FLATErrorCodeAdNotExist);
        cases.put("err_40102", ErrorCode.FLATErrorCodeAdxCurtains);
        cases.put("err_40103", ErrorCode.FLATErrorCodeNotMatchAdvertising);
        cases.put("no_fill", ErrorCode.FLATErrorCodeNoAdData);
        cases.put("server_error", ErrorCode.FLATErrorCodeServerDataError);
        cases.put("broken_images", ErrorCode.FLATErrorCodeLoadResourceFailed);
        cases.put("", ErrorCode.FLATErrorCodeNoUnitId);
        for (Map.Entry<String, ErrorCode> c : cases.entrySet()) {
            NativeLoad load = load(c.getKey());
            // The unit id is passed as the message, so a failing case names itself; loaded must
            // stay empty because a failed load must not also report an ad.
            assertEquals(c.getKey(), c.getValue(), load.error);
            assertTrue(load.loaded.isEmpty());
        }
    }

    @Test
    public void noNetworkFailsWithoutRequest() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info set on the shadow, the SDK sees the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        int requests = server.hits("/api/adx/adx/ads_info").size();
        // This uses nativeAd and a direct loadAd rather than load, with no await, so the error
        // must already be set when loadAd returns. An unchanged hit count shows that no ad request
        // went out.
        NativeLoad load = nativeAd("native_json");
        load.ad.loadAd();
        assertEquals(ErrorCode.FLATErrorCodeNoNetwork, load.error);
        assertEquals(requests, server.hits("/api/adx/adx/ads_info").size());
    }
}
