/*
 * Gets whether a bid succeeded and, as a float, its price.
 */
package com.torrono.sdk.callback;

public interface AdBiddingListener {
    void getBidding(boolean success, float price);
}
