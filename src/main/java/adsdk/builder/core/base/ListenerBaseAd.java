package adsdk.builder.core.base;

import android.content.Context;

import com.torrono.sdk.builder.BaseAd;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.statics.ErrorCode;

/**
 * Base ad that forwards load results to the attached listener.
 */
public abstract class ListenerBaseAd extends BaseAd {
    public com.torrono.sdk.callback.AdListener adListener;

    public ListenerBaseAd(Context context, String uuid) {
        super(context, uuid);
    }

    public void setAdListener(com.torrono.sdk.callback.AdListener adListener) {
        this.adListener = adListener;
    }

    // Load succeeded.
    @Override
    public void onContentLoaded(AdContent adContent) {
        // With no listener set, load results are silently dropped.
        if (adListener != null) {
            adListener.onAdLoadSuc();
        }
    }

    // Load failed.
    @Override
    public void onContentFailed(ErrorCode errorCode) {
        if (adListener != null) {
            adListener.onAdLoadFail(errorCode);
        }
    }
}
