/*
 * Exposes methods that JavaScript in a WebView can call to open a deep link or start a file
 * download for the ad content given at construction. deeplink moves onto the main thread through
 * mainHandler and hands the link, the download URL and fixed click values to
 * AdUtils.launchDeeplink. addTask keys a download item by AdUtils.buildKey(fileName), reuses or
 * creates it in the shared DownloadManager task map, records it in DownloadStore, attaches a
 * callback, starts it and then notifies every registered TaskListener. The callback reports the
 * start and success events, opens the finished file and unregisters itself.
 */
package app.ads.bridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.response.AdContent;

import java.io.File;
import java.util.Map;
import java.util.Objects;

import internal.ads.core.common.AdUtils;
import internal.ads.core.common.web.WebViewRegistry;
import sdk.internal.core.download.DownloadManager;
import app.ads.core.download.model.DownloadExtra;
import app.ads.core.download.task.DownloadCallback;
import app.ads.core.download.task.DownloadItem;
import app.ads.task.listener.TaskListener;
import internal.ads.core.base.store.DownloadStore;
import app.ads.download.model.DownloadInfo;
import app.ads.download.request.DownloadRequest;
import u58f.u58f.u58f.network.AdEventLogger;
import u58f.u58f.u58f.network.FileOpener;

public class JsAdBridge {
    /**
     * Bound to the main looper so work posted from JavaScript calls, which arrive on a WebView
     * background thread, runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Ad that every deep link launch, download record and event report from this bridge refers to.
     */
    public AdContent adContent;
    public JsAdBridge(AdContent content,WebView webView) {
        adContent = content;
    }

    /**
     * 提供给H5主动唤起FATS方法
     */
    @JavascriptInterface
    public void deeplink(String packageName, String deepLink, String downloadUrl) {
        // Running handleDeeplink inside this Runnable puts the launch on the UI thread rather than
        // the JavaScript binder thread.
        mainHandler.post(new Runnable
                () {
                     @Override
                     public void run() {
                         handleDeeplink(deepLink, downloadUrl);
                     }
                 }
        );
    }

    private void handleDeeplink(String deepLink, String downloadUrl) {
        // 1. trackArgument
        String clickSource = "0";
        // 2. 统一广告参数
        String adType = "interactive";
        // Fixed values: every launch from the page uses click source "0", ad type "interactive"
        // and both flags true.
        boolean trackClick = true;
        boolean downloadApk = true;

        AdUtils.launchDeeplink(
                FlatAdSDK.appContext,
                deepLink,
                downloadUrl,
                adContent,
                clickSource,
                adType,
                trackClick,
                downloadApk
        );
    }

    @JavascriptInterface
    public void addTask(String folder,   // 文件所在目录
                        String fileName,
                        String url,
                        String label,
                        int status,
                        String icon,
                        String title
                        ) {
        // 使用KEY作为唯一标记
        String KEY = AdUtils.buildKey(fileName);

        // 配置下载请求
        DownloadRequest<?> request = new DownloadRequest<>(url);

        // 配置任务信息
        DownloadExtra taskInfo = new DownloadExtra();
        taskInfo.label = label;
        taskInfo.url = url;
        taskInfo.folder = folder;
        taskInfo.adContent = adContent;
        taskInfo.iconUrl = icon;
        taskInfo.title = title;

        // 初始化下载项
        Map<String, DownloadItem> taskMap = DownloadManager.Holder.INSTANCE.taskMap;
        // An existing item is reused so a repeated call for the same file does not create a second
        // task; a new one is registered under KEY before anything starts it.
        DownloadItem item = taskMap.get(KEY);
        if (item == null) {
            item = new DownloadItem(KEY, request);
            taskMap.put(KEY, item);
        }

        // filePath is rebuilt only when both folder and fileName on the item's info are non-empty;
        // otherwise it keeps whatever value it had.
        if (!TextUtils.isEmpty(item.info.folder) && !TextUtils.isEmpty(item.info.fileName)) {
            item.info.filePath = new File(item.info.folder, item.info.fileName).getAbsolutePath();
        }

        // The record is written before the callback is attached and before the download starts.
        DownloadStore.Holder.instance.addRecord(item.info);

        // 注册回调
        DownloadCallback callback = new DownloadCallback(KEY) {
            @Override
            public void onStart(DownloadInfo progress) {
                Toast.makeText(FlatAdSDK.appContext, "Start Downloading", Toast.LENGTH_SHORT).show();
                AdEventLogger.reportDownloadStart(adContent, FlatAdSDK.appContext, "interactive");
            }
            @Override
            public void onProgress(DownloadInfo progress) {
            }
            @Override
            public void onRemove(DownloadInfo progress) {
            }
            @Override
            public void onError(DownloadInfo progress) {
            }
            @Override
            public void onSuccess(Object value, DownloadInfo progress) {
                // The success value is cast directly, so the download must deliver a File.
                File file = (File) value;
                AdEventLogger.reportDownloadSuccess(adContent, FlatAdSDK.appContext, "interactive");
                FileOpener.open(FlatAdSDK.appContext, folder, KEY, file);
                // 下载完成后移除本回调
                Map<String, DownloadItem> registeredTasks = DownloadManager.Holder.INSTANCE.taskMap;
                DownloadItem current = registeredTasks.get(KEY);
                // If the item has left the map, a new one is created and registered under KEY so
                // the removal below has a target.
                if (current == null) {
                    current = new DownloadItem(KEY, request);
                    registeredTasks.put(KEY, current);
                }
                Objects.requireNonNull(KEY, "tag == null");
                current.listeners.remove(KEY);
            }
        };
        // Registered under KEY, the same key onSuccess later uses to remove it.
        item.listeners.put(KEY, callback);

        // 启动下载
        item.info.extraData = taskInfo;
        item.start();

        // 通知外部注册的监听器
        for (TaskListener listener : WebViewRegistry.getInstance().listeners) {
            listener.onTaskAdded(fileName, url, label);
        }
    }
}
