/*
 * Interactive ad callbacks: exactly the AdListener methods, adding none.
 */
package com.torrono.sdk.callback;

public interface InteractiveAdListener extends AdListener {
}
