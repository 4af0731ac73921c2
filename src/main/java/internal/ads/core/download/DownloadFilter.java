/*
 * Turns stored download records into the live DownloadItems in DownloadManager's task map, keeping
 * those whose app is not yet on the device. A record with no extra data or no package name counts
 * as pending.
 */
package internal.ads.core.download;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.torrono.sdk.FlatAdSDK;

import java.util.ArrayList;
import java.util.List;

import app.ads.core.download.model.DownloadExtra;
import app.ads.core.download.task.DownloadItem;
import app.ads.download.model.DownloadInfo;
import sdk.internal.core.download.DownloadManager;

/**
 * The pending downloads: the items of the records whose package is not installed yet.
 */
public class DownloadFilter {
    public static List<DownloadItem> filter(List<DownloadInfo> downloads) {
        List<DownloadItem> items = new ArrayList<>();
        for (DownloadInfo info : downloads) {
            // A record whose key has no item in the map is dropped, whatever its package state.
            DownloadItem item = DownloadManager.Holder.INSTANCE.taskMap.get(info.tag);
            DownloadExtra extra = (DownloadExtra) info.extraData;
            if (item != null && (extra == null || !isInstalled(extra.packageName))) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Asks the package manager about the name, and NameNotFoundException means not installed. An
     * empty or null name is never looked up and counts as not installed.
     */
    private static boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            FlatAdSDK.appContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
