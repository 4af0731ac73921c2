/*
 * A lazily created singleton. Each init call builds a new SdkInitConfig from APP_KEY and passes
 * it, with the activity, to MobiAdSdk.initSdk.
 */
package com.quarotra.thirdParty;

import android.app.Activity;

import com.jalterel.mobiad.MobiAdSdk;
import com.jalterel.mobiad.configs.SdkInitConfig;

/**
 * Starts the com.jalterel.mobiad SDK with the game's app key.
 */
public class MobiManager {
    public static final String APP_KEY = "idle-restaurant";

    private static MobiManager mMobiManager;

    public static MobiManager getInstance() {
        if (mMobiManager == null) {
            mMobiManager = new MobiManager();
        }
        return mMobiManager;
    }

    public void init(Activity activity) {
        MobiAdSdk.INSTANCE.initSdk(activity, new SdkInitConfig(APP_KEY));
    }
}
