/*
 * Interstitial callbacks: exactly the AdListener methods, with nothing added.
 */
package com.torrono.sdk.callback;

public interface InterstitialAdListener extends AdListener {
}
