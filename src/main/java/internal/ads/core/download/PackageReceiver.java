package internal.ads.core.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ads.core.download.model.DownloadExtra;
import app.ads.download.model.DownloadInfo;
import internal.ads.core.base.store.DownloadStore;
import sdk.internal.core.download.DownloadManager;
import u58f.u58f.u58f.network.AdLogger;

/**
 * Registered by FlatAdSDK.initialize for package added, replaced and removed broadcasts. A package
 * that a download brought in is reported, and its download leaves the records and the manager.
 */
public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AdLogger.log(intent.getAction() + " " + intent.getDataString());
        // Removals leave the records alone; only an added or replaced package that has data is
        // matched.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        // For package: URIs, the scheme-specific part is the package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        for (DownloadInfo info : DownloadStore.Holder.instance.getDownloads()) {
            // Records without DownloadExtra are skipped, and every matching record is removed, not
            // just the first.
            if (info.extraData instanceof DownloadExtra && packageName.equals(((DownloadExtra) info.extraData).packageName)) {
                AdLogger.log("installed " + packageName + " from download " + info.tag);
                // Both the stored record and the live item go, so neither restore nor
                // DownloadFilter sees this download again.
                DownloadStore.Holder.instance.removeRecord(info.tag);
                DownloadManager.Holder.INSTANCE.taskMap.remove(info.tag);
            }
        }
    }
}
