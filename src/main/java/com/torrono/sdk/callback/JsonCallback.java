package com.torrono.sdk.callback;

import sdk.internal.core.http.error.AdError;
import u58f.u58f.u58f.network.AdLogger;

/**
 * Result of an AdRequest, called on the main thread: onSuccess receives the parsed Result.
 */
public abstract class JsonCallback {
    /**
     * By default the code and message are only logged; override to react.
     */
    public void onError(AdError error) {
        AdLogger.logError("request failed: " + error.getCode() + " " + error.getMsg());
    }

    public abstract void onSuccess(Object data);
}
