package com.torrono.sdk.response;

import android.content.Context;
import android.os.Handler;

/**
 * Hands an HTTP result to the listener on the main thread of the given context.
 */
public class ResponseCall<T> {
    private final Handler handler;
    private final StringCallbackListener listener;

    public ResponseCall(Context context, StringCallbackListener listener) {
        // Uses the context's main looper, so listener calls land on the UI thread from any calling
        // thread.
        this.handler = new Handler(context.getMainLooper());
        this.listener = listener;
    }

    public void doSuccess(StringBuffer buffer) {
        // Read now, on the calling thread, so later changes to the buffer do not reach the
        // listener.
        String data = buffer.toString();
        handler.post(() -> listener.onSuccess(data));
    }

    public void doFail(Exception e) {
        handler.post(() -> listener.onError(e));
    }
}
