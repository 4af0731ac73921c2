/*
 * Builds an ad request, turns the server's reply into a ready ad and reports the outcome to a
 * listener. Builder.build checks connectivity and the ad unit id, then sends the request with
 * responseCallback as its handler. On success the callback checks the result with
 * handleErrorResult and keeps the first ad as adContent. It parses each ad's VAST markup into
 * fields on that ad, then picks a playback URL for the first ad's video. prepareAssetsAsync then
 * loads bitmaps on a shared pool and posts the result to the main thread, with startTime as the
 * base of every elapsed-time report.
 */
package ad.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.callback.AdLoadListener;
import com.torrono.sdk.callback.JsonCallback;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.AdResponse;
import com.torrono.sdk.response.Image;
import com.torrono.sdk.response.Result;
import com.torrono.sdk.statics.ErrorCode;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ads.sdk.core.proxy.cache.ExecutorProxyCache;
import ads.sdk.core.model.AdImageData;
import ads.sdk.core.model.VastClickInfo;
import ads.sdk.core.model.VastCreative;
import ads.sdk.core.model.VastDocument;
import ads.sdk.core.model.VastLinear;
import ads.sdk.core.model.VastMediaFile;
import ads.sdk.core.model.VastStaticResource;
import ads.sdk.core.model.VastTracking;
import internal.ads.core.base.net.AdRequest;
import internal.ads.core.common.AdUtils;
import internal.ads.core.common.ProxyServer;
import sdk.internal.core.http.error.AdError;
import u58f.u58f.u58f.network.AdCache;
import u58f.u58f.u58f.network.AdEventLogger;
import u58f.u58f.u58f.network.AdLogger;
import u58f.u58f.u58f.network.NetworkUtils;
import u58f.u58f.u58f.network.VastTrackerFactory;

// Loads an ad unit, parses VAST responses and prepares the ad's assets.
public class AdLoader {

    /**
     * One cached thread pool shared by all loaders; prepareAssets runs here, so bitmap loading
     * stays off the main thread.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Built in the constructor because its methods read and write this loader's fields (startTime,
     * adContent, listener, adUnitId).
     */
    public JsonCallback responseCallback;

    /**
     * Milliseconds since startTime, as a string, recomputed just before each pull or load report.
     */
    public String elapsedTime;
    /**
     * Filled in build(): always unitid, plus video_support for native or the caller's extras for
     * rewarded.
     */
    public Map<String, String> requestParams;
    public final AdLoadListener listener;
    public final String adType;
    public final String adUnitId;
    public final Context context;
    /**
     * First ad of the response; set in onSuccess and then read by the proxy step, prepareAssets
     * and successNotifier.
     */
    public AdContent adContent;
    /**
     * Set in build() just before the request is sent; it stays 0 on any path where the request is
     * never sent.
     */
    public long startTime;
    public String requestUrl;
    public final Map<String, String> extras;
    /**
     * Bound to the main looper, so listener callbacks posted from prepareAssets run on the main
     * thread.
     */
    public final Handler mainHandler;
    /**
     * Passes adContent to onLoadSuc; it does nothing when adContent or the listener is null.
     */
    public final Runnable successNotifier;

    /**
     * Only copies the builder's values and wires the callbacks; the request itself is sent by
     * build() after construction.
     */
    public AdLoader(Builder builder) {
        requestUrl = AdUtils.adsUrl;
        responseCallback = new JsonCallback() {

            @Override
            public void onError(AdError error) {
                // Logs and reports the pull failure with the error's own code and message, but the
                // listener always receives FLATErrorCodeServerDataError whatever the underlying
                // error was.
                super.onError(error);
                AdLogger.logError(error.getCode() + error.getMsg());
                elapsedTime = String.valueOf(System.currentTimeMillis() - startTime);
                AdEventLogger.reportPullFail(elapsedTime, adUnitId, context, adType, error.getCode(), error.getMsg());
                if (listener != null) {
                    listener.onLoadFail(ErrorCode.FLATErrorCodeServerDataError);
                }
            }

            @Override
            public void onSuccess(Object body) {
                Result result = (Result) body;
                // A true return means handleErrorResult has already notified the failure; false
                // guarantees status 1, non-null data and a non-null first ad.
                if (!AdLoader.handleErrorResult(AdLoader.this, result)) {
                    assert result != null;
                    // Only the first ad becomes adContent, yet the loop below still fills VAST
                    // fields on every ad in order.
                    adContent = ((AdResponse) result.data).ads.get(0);
                    for (AdContent ad : ((AdResponse) result.data).ads) {
                        // The loop stops at the first ad with empty VAST markup, so for ads [A
                        // with VAST, B without, C with VAST] only A is parsed.
                        if (TextUtils.isEmpty(ad.getVast())) break;

                        String vastXml = ad.getVast();

                        // parse start
                        VastDocument parsedResult = new VastDocument();
                        // Each ad gets a fresh parser and a fresh VastDocument, so nothing carries
                        // over between ads.
                        XmlPullParser xmlPullParser = Xml.newPullParser();

                        StringReader stringReader = new StringReader(vastXml);
                        try {
                            xmlPullParser.setInput(stringReader);
                            VastCreative creative = null;
                            VastLinear linear = null;
                            int eventType = xmlPullParser.getEventType();

                            // Single pass over the VAST markup. creative and linear hold the most
                            // recently opened Creative and Linear, so Duration, MediaFile,
                            // Tracking, Click and StaticResource tags are attached to whichever
                            // Linear came last in document order; Tracking and StaticResource tags
                            // before any Linear (a companion's) are skipped.
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                switch (eventType) {
                                    case XmlPullParser.START_TAG:
                                        String name = xmlPullParser.getName();
                                        Log.d("xmlParser", "start name:" + name);
                                        if ("AdTitle".equals(name)) {
                                            parsedResult.ad.inline.title = xmlPullParser.nextText();
                                        }

                                        // Each Impression tag appends, so repeated impressions
                                        // keep document order.
                                        if ("Impression".equals(xmlPullParser.getName())) {
                                            parsedResult.ad.inline.impressions.add(xmlPullParser.nextText());
                                        }

                                        // Every Creative becomes a new list entry and the current
                                        // target for a later Linear.
                                        if ("Creative".equals(xmlPullParser.getName())) {
                                            creative = new VastCreative();
                                            parsedResult.ad.inline.creatives.add(creative);
                                        }

                                        // A Linear replaces the current linear, so later child
                                        // tags attach to it and not to an earlier one.
                                        if ("Linear".equals(xmlPullParser.getName())) {
                                            linear = new VastLinear();
                                            creative.linear = linear;
                                        }

                                        if ("Duration".equals(xmlPullParser.getName())) {
                                            linear.duration = xmlPullParser.nextText();
                                        }

                                        // Height is parsed before width, so if height fails width
                                        // is skipped too; for width="1280" height="720" both are
                                        // set and the ad later counts as landscape.
                                        if ("MediaFile".equals(xmlPullParser.getName())) {
                                            VastMediaFile mediaFile = new VastMediaFile();
                                            try {
                                                mediaFile.height = Integer.parseInt(xmlPullParser.getAttributeValue(null, "height"));
                                                mediaFile.width = Integer.parseInt(xmlPullParser.getAttributeValue(null, "width"));
                                            } catch (NumberFormatException e) {
                                                // a missing or non-numeric size stays 0: the file
                                                // counts as portrait
                                            }
                                            // nextText reads the element's text and leaves the
                                            // parser on its END_TAG.
                                            mediaFile.url = xmlPullParser.nextText();
                                            linear.mediaFiles.add(mediaFile);
                                        }

                                        if ("Tracking".equals(xmlPullParser.getName()) && linear != null) {
                                            VastTracking tracking = new VastTracking();
                                            // The event attribute names the playback point (for
                                            // example "start" or "midpoint") that
                                            // VastTrackerFactory later selects by.
                                            tracking.event = xmlPullParser.getAttributeValue(null, "event");
                                            tracking.url = xmlPullParser.nextText();
                                            linear.trackings.add(tracking);
                                        }

                                        // A later ClickThrough in the same Linear overwrites an
                                        // earlier one, while ClickTracking tags below accumulate.
                                        if ("ClickThrough".equals(xmlPullParser.getName())) {
                                            linear.clickInfo.clickThrough = xmlPullParser.nextText();
                                        }

                                        if ("ClickTracking".equals(xmlPullParser.getName())) {
                                            linear.clickInfo.clickTrackers.add(xmlPullParser.nextText());
                                        }

                                        if ("Description".equals(xmlPullParser.getName())) {
                                            parsedResult.ad.inline.description = xmlPullParser.nextText();
                                        }

                                        if ("StaticResource".equals(xmlPullParser.getName()) && linear != null) {
                                            VastStaticResource staticResource = new VastStaticResource();
                                            // the resource text is consumed but not stored
                                            xmlPullParser.nextText();
                                            linear.staticResources.add(staticResource);
                                        }

                                        if ("ImageUrl".equals(xmlPullParser.getName())) {
                                            parsedResult.ad.inline.imageUrl = xmlPullParser.nextText();
                                        }

                                        if ("ImageHeight".equals(xmlPullParser.getName())) {
                                            // The tag text must be a plain decimal integer, such
                                            // as "250".
                                            parsedResult.ad.inline.imageHeight = Integer.parseInt(xmlPullParser.nextText());
                                        }

                                        if ("ImageWidth".equals(xmlPullParser.getName())) {
                                            parsedResult.ad.inline.imageWidth = Integer.parseInt(xmlPullParser.nextText());
                                        }

                                        if ("Deeplink".equals(xmlPullParser.getName())) {
                                            parsedResult.ad.inline.deeplink = xmlPullParser.nextText();
                                        }
                                }
                                // After a nextText call this steps past the END_TAG where nextText
                                // stopped.
                                eventType = xmlPullParser.next();
                            }
                        } catch (XmlPullParserException e) {
                            // Any parse error ends onSuccess at once with a server data error; no
                            // proxy URL is set and no assets are prepared, even for ads already
                            // parsed.
                            e.printStackTrace();
                            notifyLoadFailed(ErrorCode.FLATErrorCodeServerDataError);
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            notifyLoadFailed(ErrorCode.FLATErrorCodeServerDataError);
                            return;
                        }

                        // parse finish
                        ad.mVastStruct = parsedResult;

                        // Copies parsed values onto the ad's own fields only when the parsed
                        // document has both an ad and an inline section.
                        if (parsedResult.ad != null && parsedResult.ad.inline != null) {
                            ad.title = ad.mVastStruct.ad.inline.title;

                            ad.desc = ad.mVastStruct.ad.inline.description;

                            ad.imp_trackers = ad.mVastStruct.ad.inline.impressions;

                            // Builds a one-entry image list from ImageUrl, ImageWidth and
                            // ImageHeight, replacing whatever image list the response carried.
                            Image image = new Image();
                            ad.image = new ArrayList<>();
                            image.url = ad.mVastStruct.ad.inline.imageUrl;
                            image.w = ad.mVastStruct.ad.inline.imageWidth;
                            image.h = ad.mVastStruct.ad.inline.imageHeight;
                            ad.image.add(image);

                            ad.deep_link = ad.mVastStruct.ad.inline.deeplink;

                            List<VastCreative> creatives = ad.mVastStruct.ad.inline.creatives;
                            // Only the first creative is used for click, duration, quartile
                            // trackers and video, even if the markup lists more, and only when it
                            // has a Linear.
                            if (!AdUtils.isEmpty(creatives) && creatives.get(0).linear != null) {
                                VastCreative creative = creatives.get(0);
                                VastLinear linear = creative.linear;
                                VastClickInfo info = linear.clickInfo;
                                ad.link = info.clickThrough;
                                ad.click_trackers = info.clickTrackers;
                                ad.duration = linear.duration;

                                // One tracker list per playback point, each built from the first
                                // creative by event name: start, first quartile, midpoint, third
                                // quartile and complete.
                                ad.video.imp_trackers = VastTrackerFactory.createTrackers("start", creative);
                                ad.video.imp2_trackers = VastTrackerFactory.createTrackers("firstQuartile", creative);
                                ad.video.imp5_trackers = VastTrackerFactory.createTrackers("midpoint", creative);
                                ad.video.imp7_trackers = VastTrackerFactory.createTrackers("thirdQuartile", creative);
                                ad.video.impf_trackers = VastTrackerFactory.createTrackers("complete", creative);

                                // A Linear with no MediaFile lands in the catch,
                                // leaving the ad portrait and its video URL unchanged.
                                try {
                                    VastMediaFile mediaFile = creative.linear.mediaFiles.get(0);
                                    // Strictly wider than tall counts as landscape: 1280x720 is
                                    // landscape, while 720x1280 and 500x500 are portrait.
                                    ad.isLandscape = (mediaFile.width > mediaFile.height);
                                    ad.video.url = mediaFile.url;
                                } catch (NullPointerException | IndexOutOfBoundsException e) {
                                    ad.isLandscape = false;
                                }
                            }
                        }
                    }

                    // Only adContent, the first ad, gets a proxyUrl, and only when its video URL
                    // is set.
                    if (adContent.video != null && adContent.video.url != null) {
                        ProxyServer proxy = FlatAdSDK.getProxy();
                        String url;
                        // Below API 21 the original URL is used directly, with no cache or proxy
                        // lookup.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            url = adContent.video.url;
                        } else {
                            url = adContent.video.url;
                            Objects.requireNonNull(url, "Url can't be null!");
                            // Is video cached?
                            File cacheFile = new File(proxy.config.cacheDir,
                                    proxy.config.fileNameGenerator.generate(url));
                            if (cacheFile.exists()) {
                                ExecutorProxyCache diskUsage = proxy.config.diskUsage;
                                // The existing file is handed to the proxy's disk-usage executor
                                // as a CachedFileTask, and playback uses its file URI.
                                diskUsage.executor.submit(diskUsage.new CachedFileTask(cacheFile));
                                url = Uri.fromFile(cacheFile).toString();
                            } else {// not cached yet
                                // When the proxy is not running, url keeps the original remote
                                // address.
                                if (proxy.isRunning()) {
                                    String encodedUrl;
                                    try {
                                        encodedUrl = URLEncoder.encode(url, "utf-8");
                                    } catch (UnsupportedEncodingException e) {
                                        // Java requires every platform to support UTF-8, so this
                                        // branch is not expected to run.
                                        throw new RuntimeException("Error encoding url", e);
                                    }
                                    url = String.format(Locale.US, "http://%s:%d/%s", "127.0.0.1", proxy.port,
                                            encodedUrl);
                                }
                            }
                        }
                        adContent.proxyUrl = url;
                    }
                    // Runs whether or not the first ad has a video.
                    prepareAssetsAsync();
                }
            }
        };

        adUnitId = Builder.getAdUnitId(builder);
        context = Builder.getContext(builder);
        adType = Builder.getAdType(builder);
        extras = Builder.getExtras(builder);
        listener = Builder.getListener(builder);

        mainHandler = new Handler(Looper.getMainLooper());
        successNotifier = new Runnable() {
            @Override
            public void run() {
                if (adContent != null && listener != null) {
                    listener.onLoadSuc(adContent);
                }
            }
        };
    }

    /**
     * Returns false only for status 1 with non-null data, a non-empty ad list and a non-null first
     * ad; otherwise it maps the status to an error code, calls notifyLoadFailed and returns true.
     * For example, status 40101 gives AdNotExist, while status 1 with an empty list gives
     * NoAdData.
     */
    public static boolean handleErrorResult(AdLoader loader, Result result) {
        if (result != null) {
            AdLogger.log("req :adUnitId = " + loader.adUnitId + ", suc : msg = " + result.msg + ", status = " + result.status);
        }
        ErrorCode code;
        if (result != null && result.status == 1 && result.data != null
                && !AdUtils.isEmpty(((AdResponse) result.data).ads) && ((AdResponse) result.data).ads.get(0) != null) {
            return false;
        }

        if (result != null) {
            switch (result.status) {
                case 40003:
                    code = ErrorCode.FLATErrorCodeNotValidate;
                    break;
                case 40102:
                    code = ErrorCode.FLATErrorCodeAdxCurtains;
                    break;
                case 40101:
                    code = ErrorCode.FLATErrorCodeAdNotExist;
                    break;
                case 40103:
                    code = ErrorCode.FLATErrorCodeNotMatchAdvertising;
                    break;
                default:
                    code = ErrorCode.FLATErrorCodeNoAdData;
            }
        } else {
            code = ErrorCode.FLATErrorCodeNoAdData;
        }
        loader.notifyLoadFailed(code);
        return true;
    }

    /**
     * Hands prepareAssets to the shared pool, so the calling thread returns immediately.
     */
    public final void prepareAssetsAsync() {
        executor.execute(this::prepareAssets);
    }

    /**
     * Runs on a pool thread; adContent must already be set by onSuccess. HTML ads skip bitmap
     * loading and succeed at once.
     */
    private void prepareAssets() {
        adContent.start = System.currentTimeMillis();
        if (adContent.html != null) {
            // Success is posted to the main thread before the pull-success report is sent from
            // this thread.
            mainHandler.post(successNotifier);
            elapsedTime = String.valueOf(System.currentTimeMillis() - startTime);
            AdEventLogger.reportPullSuccess(adContent, elapsedTime, context, adType);
            return;
        }

        Bitmap image = null, icon = null;
        if (!AdUtils.isEmpty(adContent.image)) {
            // Only the first image is loaded, and only that call passes adType; the icon calls
            // pass null.
            image = new AdCache().loadBitmap(adContent.image.get(0), adContent, adType);
        }
        if (adContent.icon != null) {
            icon = new AdCache().loadBitmap(adContent.icon, adContent, null);
        } else {
            // With no icon, app_icon is loaded as a 110x110 image instead.
            Image placeholder = new Image();
            placeholder.url = adContent.app_icon;
            placeholder.h = 110;
            placeholder.w = 110;
            icon = new AdCache().loadBitmap(placeholder, adContent, null);
        }

        // Failure requires both bitmaps to be null; a single loaded bitmap is enough to report
        // success.
        if (image == null && icon == null) {
            // both image and icon resources are failed
            mainHandler.post(() -> notifyResourceFailed());
        } else {
            AdImageData imageData = new AdImageData();
            imageData.image = image;
            imageData.icon = icon;
            // Bitmaps are cached under the ad's req_id, the key a consumer needs to retrieve them.
            AdCache.imageCache.put(adContent.req_id, imageData);
            mainHandler.post(successNotifier);
            elapsedTime = String.valueOf(System.currentTimeMillis() - startTime);
            AdEventLogger.reportPullSuccess(adContent, elapsedTime, context, adType);
        }
    }

    /**
     * Calls the listener on whichever thread calls this, unlike the posted callbacks in
     * prepareAssets, then logs and reports a pull failure.
     */
    public final void notifyLoadFailed(ErrorCode code) {
        if (listener != null) {
            listener.onLoadFail(code);
        }
        AdLogger.logError(code.toString());
        elapsedTime = String.valueOf(System.currentTimeMillis() - startTime);
        AdEventLogger.reportPullFail(elapsedTime, adUnitId, context, adType, code.getCode(), code.getMsg());
    }

    /**
     * Reached only through mainHandler, so the listener hears of it on the main thread; it sends a
     * load-failure report for adContent, not a pull failure.
     */
    private void notifyResourceFailed() {
        if (listener != null) {
            listener.onLoadFail(ErrorCode.FLATErrorCodeLoadResourceFailed);
        }
        elapsedTime = String.valueOf(System.currentTimeMillis() - startTime);
        AdEventLogger.reportLoadFail(adContent, elapsedTime, context, adType,
                ErrorCode.FLATErrorCodeLoadResourceFailed.getCode());
    }

    /**
     * listener and extras are public, non-final and have no setters here, so they must be assigned
     * directly before build() for the loader to see them.
     */
    public static class Builder {
        public final String adUnitId;
        public AdLoadListener listener;
        public final Context context;
        public final String adType;
        public Map<String, String> extras;

        public Builder(Context context, String adUnitId, String adType) {
            this.context = context;
            this.adUnitId = adUnitId;
            this.adType = adType;
        }

        /**
         * Returns the loader even when a check fails; the listener has already been told by then
         * and no request is sent.
         */
        public AdLoader build() {
            AdLoader adLoader = new AdLoader(this);
            ErrorCode code;
            boolean ready = true;
            // The network type is compared against the exact strings "noNetwork" and "unknow", and
            // it is queried a second time for the second check.
            if (NetworkUtils.getNetworkType(adLoader.context).equals("noNetwork")) {
                code = ErrorCode.FLATErrorCodeNoNetwork;
                AdLogger.logError(code.toString());
                if (adLoader.listener != null) {
                    adLoader.listener.onLoadFail(code);
                }
                ready = false;
            } else if (NetworkUtils.getNetworkType(adLoader.context).equals("unknow")) {
                code = ErrorCode.FLATErrorCodeNetworkAnomalies;
                AdLogger.logError(code.toString());
                if (adLoader.listener != null) {
                    adLoader.listener.onLoadFail(code);
                }
                ready = false;
            }

            if (ready) {
                boolean aborted = false;
                // Covers both a null and an empty unit id.
                if (TextUtils.isEmpty(adLoader.adUnitId)) {
                    aborted = true;
                    if (adLoader.listener != null) {
                        adLoader.listener.onLoadFail(ErrorCode.FLATErrorCodeNoUnitId);
                    }
                    code = ErrorCode.FLATErrorCodeNoUnitId;
                    AdLogger.logError(code.toString());
                    // startTime is still 0 here, because it is set only when the request is sent.
                    adLoader.elapsedTime = String.valueOf(System.currentTimeMillis() - adLoader.startTime);
                    AdEventLogger.reportPullFail(adLoader.elapsedTime, adLoader.adUnitId, adLoader.context,
                            adLoader.adType, code.getCode(), code.getMsg());
                }

                if (!aborted) {
                    adLoader.requestParams = new HashMap<>();
                    adLoader.requestParams.put("unitid", adLoader.adUnitId);
                    // adType must not be null here, or equals throws.
                    if (adLoader.adType.equals("native")) {
                        adLoader.requestParams.put("video_support", "1");
                    } else if (adLoader.adType.equals("rewarded")) {
                        if (adLoader.extras != null) {
                            // putAll runs after unitid is added, so an extras entry named "unitid"
                            // replaces the builder's value.
                            adLoader.requestParams.putAll(adLoader.extras);
                        }
                    }
                    AdRequestParams requestParams = new AdRequestParams(adLoader.requestParams);

                    AdEventLogger.reportPullStart(adLoader.adUnitId, null, adLoader.context);
                    AdLogger.log(requestParams.params.toString());

                    // Timing starts after the pull-start report, right before the request goes
                    // out.
                    adLoader.startTime = System.currentTimeMillis();
                    adLoader.requestUrl = AdUtils.adsUrl;
                    new AdRequest<>(adLoader.requestUrl).withParams(requestParams.params).execute(adLoader.responseCallback);
                }
            }
            return adLoader;
        }

        /**
         * Static accessors that the AdLoader constructor uses to copy the builder's fields.
         */
        public static String getAdUnitId(Builder builder) {
            return builder.adUnitId;
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static String getAdType(Builder builder) {
            return builder.adType;
        }

        public static Map<String, String> getExtras(Builder builder) {
            return builder.extras;
        }

        public static AdLoadListener getListener(Builder builder) {
            return builder.listener;
        }
    }
}
