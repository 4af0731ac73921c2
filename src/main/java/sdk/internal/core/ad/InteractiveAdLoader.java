package sdk.internal.core.ad;

import android.content.Context;

import adsdk.builder.core.base.ListenerBaseAd;

/**
 * Loads the content of an interactive unit for InteractiveView.
 */
public class InteractiveAdLoader extends ListenerBaseAd {

    public InteractiveAdLoader(Context context, String unitId) {
        super(context, unitId);
        // adFormat is assigned only after the base constructor has run.
        adFormat = "interactive";
    }
}
