/*
 * Handles the server's answer to a bidding ad's win notice by logging the ad's unit id and the
 * returned status; failures are left to JsonCallback.
 */
package internal.ads.core.bid;

import com.torrono.sdk.builder.BaseAd;
import com.torrono.sdk.callback.JsonCallback;
import com.torrono.sdk.response.Result;

import u58f.u58f.u58f.network.AdLogger;

/**
 * Answer to the win notice of a bidding ad.
 */
public class WinNoticeListener extends JsonCallback {
    private final BaseAd ad;

    public WinNoticeListener(BaseAd ad) {
        this.ad = ad;
    }

    @Override
    public void onSuccess(Object data) {
        AdLogger.log("win notice sent: unitId = " + ad.unitId + ", status = " + ((Result) data).status);
    }
}
