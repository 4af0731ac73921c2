/* Part of the stand-in for the ironSource mediation SDK (no registry serves it; see IronSource.java):
 * the app's listener of a banner. */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface BannerListener {
    void onBannerAdLoaded();

    void onBannerAdLoadFailed(IronSourceError error);
}
