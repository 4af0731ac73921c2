/*
 * Receives the advertising id as a string, or a failure message.
 */
package com.torrono.sdk.callback;

public interface GAIDListener {
    void onSuccess(String gaId);

    void onFailure(String errorMessage);
}
