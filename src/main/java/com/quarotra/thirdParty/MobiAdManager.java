package com.quarotra.thirdParty;

import android.app.Activity;

import com.jalterel.mobiad.MobiAdSdk;

/**
 * Starts the game's com.jalterel.mobiad placements: the float icon and the bubble, shown on the activity that
 * MobiManager started the SDK with.
 */
public class MobiAdManager {
    /**
     * Placement ids the SDK is asked to start.
     */
    public static final String FLOAT_ICON = "float_icon";
    public static final String BUBBLE = "bubble";

    private static MobiAdManager mMobiAdManager;

    public static MobiAdManager getInstance() {
        if (mMobiAdManager == null) {
            mMobiAdManager = new MobiAdManager();
        }
        return mMobiAdManager;
    }

    /**
     * MobiManager.init must have started the SDK first.
     */
    public void init(Activity activity) {
        MobiAdSdk.INSTANCE.startShowFloatIcon(FLOAT_ICON, null);
        MobiAdSdk.INSTANCE.startShowBubble(BUBBLE);
    }
}
