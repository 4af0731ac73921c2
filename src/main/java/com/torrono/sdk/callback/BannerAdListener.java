/*
 * Banner callbacks: the AdListener set unchanged, with no extra methods.
 */
package com.torrono.sdk.callback;

public interface BannerAdListener extends AdListener {
}
