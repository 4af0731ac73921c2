/*
 * Reports SDK start-up success, or failure with an integer code and message.
 */
package com.torrono.sdk.callback;

public interface InitListener {
    void onSuccess();

    void onFailure(int code, String msg);
}
