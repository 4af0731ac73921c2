package sdk.internal.core.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.ui.activity.InteractiveWebActivity;

import java.io.File;
import java.util.Map;

import app.ads.core.download.model.DownloadExtra;
import app.ads.core.download.task.DownloadCallback;
import app.ads.core.download.task.DownloadItem;
import app.ads.download.model.DownloadInfo;
import app.ads.download.request.DownloadRequest;
import internal.ads.core.base.store.DownloadStore;
import internal.ads.core.common.AdUtils;
import sdk.internal.core.download.DownloadManager;
import u58f.u58f.u58f.network.AdEventLogger;
import u58f.u58f.u58f.network.AdLogger;
import u58f.u58f.u58f.network.FileOpener;

/**
 * Opens what a click on an ad leads to: for an interactive ad its page, else its deep link when an
 * app takes it, else the store for a market action, else a download of the APK for an apk action,
 * else its link in the browser; then calls the click callback and logs the click.
 */
public class AdClickHandler {
    public final Context context;
    /** "1" when the clicked creative is a video, "0" otherwise. */
    public final String clickSource;
    public final String adType;

    public AdClickHandler(Context context, String clickSource, String adType) {
        this.context = context;
        this.clickSource = clickSource;
        this.adType = adType;
    }

    /** onClick may be null; interactive: the click comes from an interactive ad. */
    public void handleClick(AdContent adContent, Runnable onClick, boolean interactive) {
        String opened;
        // Branches are tried in order, and a target that cannot be opened falls through to the
        // next. The last resort is the link in the browser, then "none".
        if (interactive) {
            Intent intent = new Intent(context, InteractiveWebActivity.class);
            intent.putExtra("data", adContent);
            // NEW_TASK is needed when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            opened = "interactive";
        } else if (adContent.isDeepLinkAction() && open(adContent.deep_link, null)) {
            opened = "deeplink";
        } else if (adContent.isGpMarketAction() && open(TextUtils.isEmpty(adContent.app_bundle)
                ? adContent.link : "market://details?id=" + adContent.app_bundle, "com.android.vending")) {
            // Reached only when the Play Store app took the URL. Without app_bundle, that URL is
            // the link itself.
            opened = "market";
        } else if (adContent.isApkAction() && !TextUtils.isEmpty(adContent.link)) {
            // Once the link is set this counts as "apk", even if the download later fails.
            downloadApk(adContent);
            opened = "apk";
        } else if (open(adContent.link, null)) {
            opened = "browser";
        } else {
            opened = "none";
        }
        // onClick and the report run whatever was opened, including "none".
        if (onClick != null) {
            onClick.run();
        }
        AdEventLogger.reportAction(adContent, context, clickSource, opened, "click", adType);
    }

    /** Downloads the ad's APK through DownloadManager (its record keeps the ad); installs it when done. */
    private void downloadApk(AdContent adContent) {
        // Keyed by buildKey of the link, so a repeat click on the same APK link reuses its item.
        String key = AdUtils.buildKey(adContent.link);
        Map<String, DownloadItem> taskMap = DownloadManager.Holder.INSTANCE.taskMap;
        DownloadItem item = taskMap.get(key);
        if (item == null) {
            item = new DownloadItem(key, new DownloadRequest<>(adContent.link));
            taskMap.put(key, item);
        }
        // Extra data is rebuilt on every click, so the latest ad's content replaces the old one.
        DownloadExtra extra = new DownloadExtra();
        extra.url = adContent.link;
        extra.adContent = adContent;
        extra.iconUrl = adContent.icon != null ? adContent.icon.url : adContent.app_icon;
        extra.title = adContent.title;
        extra.packageName = adContent.app_bundle;
        item.info.extraData = extra;
        // The callback is put under the same key, so a repeat click replaces the previous
        // callback.
        item.listeners.put(key, new DownloadCallback(key) {
            @Override
            public void onStart(DownloadInfo info) {
                AdEventLogger.reportDownloadStart(adContent, context, adType);
            }

            @Override
            public void onProgress(DownloadInfo info) {
            }

            @Override
            public void onError(DownloadInfo info) {
                AdLogger.logError("download failed: " + info.url);
            }

            @Override
            public void onSuccess(Object file, DownloadInfo info) {
                AdEventLogger.reportDownloadSuccess(adContent, context, adType);
                // The downloaded file is opened for install only after a successful download.
                FileOpener.open(context, adContent.app_bundle, info.tag, (File) file);
            }
        });
        // The record is stored before the download starts, so PackageReceiver and restore can find
        // it.
        DownloadStore.Holder.instance.addRecord(item.info);
        item.start();
    }

    /** Starts a view of the URL (in the given app when packageName is set); false when nothing takes it. */
    private boolean open(String url, String packageName) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A null package lets any app take the URL; a set one limits it to that app.
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Only a missing handler is caught here; other exceptions from startActivity
            // propagate.
            AdLogger.logError("no app opens " + url);
            return false;
        }
    }
}
