/*
 * Serializable reward data: seconds remaining and a URL for reward notification.
 */
package com.torrono.sdk.response;

import java.io.Serializable;

public class Reward implements Serializable {
    public int remain_sec;
    public String reward_notify_url;
}
