package internal.ads.core.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import u58f.u58f.u58f.network.AdLogger;

/**
 * Registered by FlatAdSDK.initialize for package added, replaced and removed broadcasts.
 */
public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AdLogger.log(intent.getAction() + " " + intent.getDataString());
    }
}
