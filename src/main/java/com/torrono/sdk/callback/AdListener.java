/*
 * Callbacks of one ad's life: load success or failure, exposure, click, close.
 */
package com.torrono.sdk.callback;

import com.torrono.sdk.statics.ErrorCode;

public interface AdListener {
    void onAdLoadSuc();

    void onAdLoadFail(ErrorCode errorCode);

    void onAdExposure();

    void onAdClick();

    void onAdClose();
}
