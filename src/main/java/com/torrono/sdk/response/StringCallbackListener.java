/*
 * Callback that receives either a string result or the exception that prevented one.
 */
package com.torrono.sdk.response;

public interface StringCallbackListener {
    void onSuccess(String data);

    void onError(Exception e);
}
