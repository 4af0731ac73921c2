package com.torrono.sdk.callback;

/**
 * Adds the reward callback to AdListener's events.
 */
public interface RewardedAdListener extends AdListener {
    /** Called once the server has accepted the reward notification. */
    void onUserEarnedReward();
}
