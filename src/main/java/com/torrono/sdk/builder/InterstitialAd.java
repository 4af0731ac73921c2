package com.torrono.sdk.builder;

import android.content.Context;

import com.torrono.sdk.callback.AdListener;
import com.torrono.sdk.ui.activity.InterstitialLanActivity;
import com.torrono.sdk.ui.activity.InterstitialAdActivity;

import java.util.HashMap;
import java.util.Map;

import adsdk.builder.core.base.ListenerBaseAd;

/**
 * Full-screen interstitial: loadAd, then show() opens InterstitialAdActivity, or InterstitialLanActivity for landscape content.
 */
public class InterstitialAd extends ListenerBaseAd {
    /** The listener of each unit on screen, by unit id, for the activity that shows it. */
    public static final Map<String, AdListener> listenerCache = new HashMap<>();

    public InterstitialAd(Context context, String unitId) {
        super(context, unitId);
        // Set after super, so it replaces any value the base constructor gave.
        adFormat = "interstitial";
    }

    public void show() {
        // The activity finds the listener in listenerCache by unit id; there is a portrait and a
        // landscape activity.
        startShowing(listenerCache, InterstitialAdActivity.class, InterstitialLanActivity.class);
    }
}
