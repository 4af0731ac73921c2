package com.quarotra.thirdParty;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The game's analytics: events and the device's parameters are recorded through android.util.Log; mobiExprot tracks
 * the web ad that goToUrl opens.
 */
public class ElephantManager {
    private static final String TAG = "ElephantManager";
    private static ElephantManager mElephantManager;

    /** The tracking URLs of the web ad on screen. */
    public final MobiExport mobiExprot = new MobiExport();

    private Activity mAct;

    public static ElephantManager getInstance() {
        if (mElephantManager == null) {
            mElephantManager = new ElephantManager();
        }
        return mElephantManager;
    }

    /**
     * Must run before getParams, which reads mAct.
     */
    public void init(Activity activity) {
        mAct = activity;
    }

    public void logEvent(String name) {
        Log.i(TAG, "event " + name);
    }

    /** The device's parameters: maker, model, Android version, language, screen size and the app's package. */
    public Map<String, String> getParams() {
        DisplayMetrics metrics = mAct.getResources().getDisplayMetrics();
        // LinkedHashMap keeps the insertion order, so the log lists the keys as put.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("model", Build.MODEL);
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("api_level", String.valueOf(Build.VERSION.SDK_INT));
        params.put("language", Locale.getDefault().toString());
        // Width by height in pixels, as 1080x2340.
        params.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        params.put("package", mAct.getPackageName());
        Log.i(TAG, "params " + params);
        return params;
    }

    /** A page of the web ad has loaded: the ad counts as shown. */
    public void logWebViewLoaded(String url) {
        Log.i(TAG, "web ad loaded " + url);
        // Only the first load hits the show URL; later loads find it null.
        mobiExprot.hitShow();
    }

    /** The web ad handed a link to another app. */
    public void logWebViewClick() {
        Log.i(TAG, "web ad click");
        mobiExprot.hitClick();
    }

    /**
     * The export, show and click tracking URLs of one web ad; each is hit once: export when set, show and click when
     * they first happen. Empty URLs are not hit.
     */
    public static class MobiExport {
        private String show;
        private String click;

        /**
         * New URLs re-arm show and click, and export is hit at once.
         */
        public synchronized void init(String export, String show, String click) {
            this.show = show;
            this.click = click;
            hit(export);
        }

        synchronized void hitShow() {
            hit(show);
            // Cleared after the hit so it fires at most once per init.
            show = null;
        }

        synchronized void hitClick() {
            hit(click);
            click = null;
        }

        private static void hit(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Each hit runs on a thread of its own, since getResponseCode blocks on the network.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        // getResponseCode sends the request; the body is never read.
                        Log.i(TAG, "hit " + url + ": " + connection.getResponseCode());
                        connection.disconnect();
                    } catch (IOException e) {
                        Log.w(TAG, "hit " + url, e);
                    }
                }
            }).start();
        }
    }
}
