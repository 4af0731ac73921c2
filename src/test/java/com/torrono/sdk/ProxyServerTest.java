/*
 * Checks the local video proxy. A VAST load gets a loopback proxyUrl that serves the video's bytes
 * and writes them to a cache file named by the proxy's fileNameGenerator. A later load of the same
 * ad gets that file's URI instead of the proxy URL.
 */
package com.torrono.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import internal.ads.core.common.ProxyServer;

@RunWith(RobolectricTestRunner.class)
public class ProxyServerTest extends TorronoTestSupport {

    @Test
    public void videoIsServedThroughTheProxyCachedAndThenPlayedFromItsFile() throws Exception {
        byte[] original = Files.readAllBytes(new File("stubs/data/files/torrono_video.mp4").toPath());
        NativeLoad first = load("native_vast");
        String proxyUrl = first.ad.loadedContent.proxyUrl;
        // The proxy listens on a loopback port, and the URL is the assertion message if the check
        // fails.
        assertTrue(proxyUrl, proxyUrl.startsWith("http://127.0.0.1:"));
        byte[] played;
        try (InputStream in = new URL(proxyUrl).openStream()) {
            played = in.readAllBytes();
        }
        assertArrayEquals(original, played);

        ProxyServer proxy = FlatAdSDK.getProxy();
        File cached = new File(proxy.config.cacheDir, proxy.config.fileNameGenerator.generate(first.ad.loadedContent.video.url));
        // The cache file is written while or after the video is served, so the test polls until it
        // exists.
        await(cached::exists);
        assertArrayEquals(original, Files.readAllBytes(cached.toPath()));

        NativeLoad next = load("native_vast");
        // A cached video skips the proxy: proxyUrl becomes the file URI.
        assertEquals(Uri.fromFile(cached).toString(), next.ad.loadedContent.proxyUrl);
    }
}
