/*
 * Native ad callbacks: load success brings the Ad, and onAdDestroy replaces AdListener's close.
 */
package com.torrono.sdk.callback;

import com.torrono.sdk.response.Ad;
import com.torrono.sdk.statics.ErrorCode;

public interface NativeAdListener {
    void onAdLoadSuc(Ad ad);

    void onAdLoadFail(ErrorCode errorCode);

    void onAdExposure();

    void onAdClick();

    void onAdDestroy();
}
