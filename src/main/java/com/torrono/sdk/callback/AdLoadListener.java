/*
 * Receives the AdContent of a finished load, or the ErrorCode of a failure.
 */
package com.torrono.sdk.callback;

import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.statics.ErrorCode;

public interface AdLoadListener {
    void onLoadSuc(AdContent adContent);

    void onLoadFail(ErrorCode errorCode);
}
