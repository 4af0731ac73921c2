package sdk.internal.core.ad;

import android.content.Context;

import adsdk.builder.core.base.ListenerBaseAd;

/**
 * Loads the content of a banner unit for BannerAdView.
 */
public class BannerAdLoader extends ListenerBaseAd {

    public BannerAdLoader(Context context, String unitId) {
        super(context, unitId);
        // adFormat is assigned only after the base constructor has run.
        adFormat = "banner";
    }
}
