/*
 * Drives the interactive ad under Robolectric. InteractiveView loads the ad and shows its icon. A
 * click opens InteractiveWebActivity, which hosts the WebView kept in WebViewRegistry, and the
 * page's script reaches the SDK through the JsAdBridge registered under
 * InteractiveAdPresenter.JS_NAME. The download tests follow DownloadItem status numbers through
 * DownloadManager, DownloadStore, the download list and the install intent: 2 is awaited while a
 * held apk is in transfer, 3 follows a pause, 4 a missing file and 5 a finished one.
 * freshDownloads resets the shared singletons before each test, and a latch in
 * TorronoRoutes.apkHold keeps the apk transfer open until the test counts it down.
 */
package com.torrono.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.torrono.sdk.ui.activity.DownloadManagerActivity;
import com.torrono.sdk.ui.activity.InteractiveWebActivity;
import com.torrono.sdk.ui.view.InteractiveView;
import com.torrono.sdk.ui.view.NativeAdLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.ads.bridge.JsAdBridge;
import app.ads.core.download.task.DownloadCallback;
import app.ads.core.download.task.DownloadItem;
import app.ads.download.model.DownloadInfo;
import app.ads.download.request.DownloadRequest;
import app.ui.list.DownloadAdapter;
import internal.ads.core.base.store.DownloadStore;
import internal.ads.core.common.AdUtils;
import internal.ads.core.common.web.WebViewRegistry;
import internal.ads.core.download.DownloadFilter;
import sdk.internal.core.common.cache.InteractiveAdCache;
import sdk.internal.core.download.DownloadManager;
import sdk.internal.core.presenter.InteractiveAdPresenter;
import standin.TorronoRoutes;

@RunWith(RobolectricTestRunner.class)
public class InteractiveAdTest extends TorronoTestSupport {
    /**
     * Local copy of the file served at /files/torrono_app.apk, compared byte for byte with the
     * finished download.
     */
    static final String APK = "stubs/data/files/torrono_app.apk";
    /**
     * Records each listener call by name, in order, in events; count gives how many calls of one
     * name have arrived.
     */
    final AdFormatsTest.Recorder listener = new AdFormatsTest.Recorder();
    final List<String> events = listener.events;
    /**
     * A plain activity that holds the InteractiveView; the intents it starts show what a click
     * opens.
     */
    Activity host;

    /** A fresh process's download state: no items, no restore yet, no cached ad. */
    @Before
    public void freshDownloads() throws Exception {
        // FileProvider keeps the first test's files folder; each test has its own
        Field paths = FileProvider.class.getDeclaredField("sCache");
        // sCache is reached by reflection, and get(null) reads it as a static field; clearing it
        // makes FileProvider build its paths again from this test's context.
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // A new manager drops tasks left by earlier tests, as a new process would start with none.
        DownloadManager.Holder.INSTANCE = new DownloadManager();
        // Resetting the flag lets the next load restore stored downloads, which
        // statusesAreStoredAndTheNextProcessRestoresThemOnLoad relies on.
        InteractiveAdPresenter.downloadsRestored = false;
        // With the cache file gone, no cached ad is found unless the test has loaded one first.
        new File(InteractiveAdCache.getInstance().filePath).delete();
        // setup takes the activity through its lifecycle, so views set as its content are
        // attached.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void release() {
        TorronoRoutes.apkHold = null;
    }

    /**
     * cacheTime is in milliseconds: 60000 accepts a cached ad up to 60 s old. The wait compares
     * against the load count taken before loadAd, so each call in a test waits for its own load
     * and not an earlier one.
     */
    InteractiveView loadView(long cacheTime) {
        InteractiveView view = new InteractiveView(host);
        host.setContentView(view);
        view.setAdUnitId("interactive");
        view.setAdListener(listener);
        view.setCacheTime(cacheTime);
        int loads = listener.count("load");
        view.loadAd();
        await(() -> listener.count("load") > loads);
        return view;
    }

    InteractiveWebActivity openPage(InteractiveView view) {
        // The icon click must start InteractiveWebActivity from host. Building that activity from
        // the same intent runs the page with the extras the view passed.
        view.iconView.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(InteractiveWebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InteractiveWebActivity.class, intent).setup().get();
    }

    static JsAdBridge bridge(InteractiveWebActivity page) {
        // The bridge is read back from the WebView's registered JavaScript interfaces, so the
        // tests call the same object the page script sees.
        return (JsAdBridge) shadowOf(page.webView).getJavascriptInterface(InteractiveAdPresenter.JS_NAME);
    }

    /** The page's addTask call, as its script makes it. */
    DownloadItem addTask(InteractiveWebActivity page) {
        bridge(page).addTask("download", "torrono_app.apk", server.url() + "/files/torrono_app.apk", "interactive", 0,
                server.url() + "/files/torrono_icon.png", "Demo Game");
        // The task is looked up by AdUtils.buildKey of the file name passed as the second
        // argument. The deeplink and list tests key their tasks by URL instead.
        return DownloadManager.Holder.INSTANCE.taskMap.get(AdUtils.buildKey("torrono_app.apk"));
    }

    /** The next activity started, once a callback on the main looper has started one. */
    Intent awaitStarted() {
        // A lambda cannot assign a local variable, so the one-slot array carries the intent out of
        // the condition; await keeps idling the main looper until a start appears.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    static void assertInstalls(Intent intent) {
        // An install is a VIEW intent with the apk MIME type whose data ends in the apk's name
        // under the download folder.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue(intent.getDataString().endsWith("/download/torrono_app.apk"));
    }

    @Test
    public void loadShowsTheIconAndAClickOpensThePageInItsRegisteredWebView() {
        InteractiveView view = loadView(0);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertNotNull(view.iconView.getDrawable());
        // Loading reports load and then exposure, in that order; the click later adds click as the
        // third event.
        assertEquals(List.of("load", "exposure"), events);
        // The WebView is registered under the request id and has already loaded the ad's page
        // before any click.
        WebView web = WebViewRegistry.getInstance().webViews.get("req-interactive");
        assertEquals(server.url() + "/files/torrono_interactive.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        int clicks = server.hits("/torrono/click/interactive").size();
        InteractiveWebActivity page = openPage(view);
        // assertSame proves the page shows the registered WebView itself as its first child, so
        // the page loaded earlier is the one displayed.
        assertSame(web, page.webContainer.getChildAt(0));
        assertEquals("click", events.get(2));
        // The click tracker is sent asynchronously, so its hit count is polled.
        await(() -> server.hits("/torrono/click/interactive").size() > clicks);
    }

    @Test
    public void addTaskDownloadsTheFileWithProgressAndTheBadgeCountsIt() throws Exception {
        InteractiveWebActivity page = openPage(loadView(0));
        // The badge stays hidden until a download exists.
        assertEquals(View.GONE, page.floatLayout.getVisibility());
        DownloadItem item = addTask(page);
        List<Float> progress = new ArrayList<>();
        // The callback is added after the task has started, so progress holds only the fractions
        // reported from then on; the last one must be 1.
        item.listeners.put("progress", new DownloadCallback("progress") {
            public void onStart(DownloadInfo info) {
            }

            public void onProgress(DownloadInfo info) {
                progress.add(info.fraction);
            }

            public void onError(DownloadInfo info) {
            }

            public void onSuccess(Object result, DownloadInfo info) {
            }
        });
        // The install intent is started once the download succeeds, so waiting for it also waits
        // for the download to finish.
        assertInstalls(awaitStarted());
        assertEquals(5, item.info.status);
        assertEquals(1f, progress.get(progress.size() - 1), 0);
        assertArrayEquals(Files.readAllBytes(new File(APK).toPath()), Files.readAllBytes(new File(item.info.filePath).toPath()));
        assertEquals(View.VISIBLE, page.floatLayout.getVisibility());
        // The badge now shows one download.
        assertEquals("1", page.floatLayout.numberText.getText().toString());
    }

    @Test
    public void downloadListPausesContinuesAndInstalls() {
        // The held transfer keeps the task in status 2 long enough for the list to open and the
        // test to pause it.
        TorronoRoutes.apkHold = new CountDownLatch(1);
        InteractiveWebActivity page = openPage(loadView(0));
        DownloadItem item = addTask(page);
        await(() -> item.info.status == 2);
        // Clicking the badge starts DownloadManagerActivity, which is built from that intent.
        page.floatLayout.performClick();
        Intent list = shadowOf(page).getNextStartedActivity();
        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class, list).setup().get();
        RecyclerView rv = activity.recyclerView;
        // Measuring and laying out the list makes it bind its rows, so a view holder exists at
        // position 0.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        DownloadAdapter.DownloadViewHolder row = (DownloadAdapter.DownloadViewHolder) rv.findViewHolderForAdapterPosition(0);
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals("Demo Game", row.name.getText().toString());
        assertEquals("pause", row.startButton.getText().toString());

        // The one button toggles: pause sets status 3 and relabels it continue. The latch is
        // released before continue, so the resumed transfer can finish.
        row.startButton.performClick();
        assertEquals(3, item.info.status);
        assertEquals("continue", row.startButton.getText().toString());
        TorronoRoutes.apkHold.countDown();
        row.startButton.performClick();
        assertInstalls(awaitStarted());
        // A finished row shows install and 100%, and clicking it again starts a second install
        // intent.
        assertEquals("install", row.startButton.getText().toString());
        assertEquals("100%", row.progressBar.getText());
        row.startButton.performClick();
        assertInstalls(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pageDeeplinkOpensTheAppElseDownloadsTheApk() {
        JsAdBridge bridge = bridge(openPage(loadView(0)));
        String apkUrl = server.url() + "/files/torrono_app.apk";
        bridge.deeplink("com.torrono.demo.game", "torronodemo://play", apkUrl);
        // The deep link is started as an intent with the given URI.
        assertEquals("torronodemo://play", awaitStarted().getDataString());

        // no app takes the deep link: the interactive ad's apk action downloads the URL
        long done = events("req-interactive").stream().filter(e -> "suc".equals(e.get("act")) && "ad_downloader".equals(e.get("action"))).count();
        // With activity checks on, Robolectric fails a start that no activity resolves, which is
        // the case of no app taking the deep link.
        shadowOf(app).checkActivities(true);
        bridge.deeplink("com.torrono.demo.game", "torronodemo://play", apkUrl);
        shadowOf(Looper.getMainLooper()).idle();
        // This task is keyed by the apk URL.
        DownloadItem item = DownloadManager.Holder.INSTANCE.taskMap.get(AdUtils.buildKey(apkUrl));
        await(() -> item.info.status == 5);
        // the success callback, which installs, has run once its log event arrives
        await(() -> events("req-interactive").stream().filter(e -> "suc".equals(e.get("act")) && "ad_downloader".equals(e.get("action"))).count() > done);
    }

    @Test
    public void aCachedAdYoungerThanCacheTimeIsShownWithoutARequest() {
        loadView(0);
        int requests = server.hits("/api/adx/adx/ads_info").size();
        // The first load wrote the cache file. A second view with cacheTime 60000 finds it under
        // 60 s old and shows it with no new request.
        InteractiveView cached = loadView(60000);
        assertEquals(requests, server.hits("/api/adx/adx/ads_info").size());
        assertEquals(View.VISIBLE, cached.getVisibility());
        assertEquals("req-interactive", cached.adContent.req_id);

        // Moving the file's time back 61000 ms makes it older than the 60000 ms cache time, so the
        // next load has to request again.
        assertTrue(new File(InteractiveAdCache.getInstance().filePath).setLastModified(System.currentTimeMillis() - 61000));
        loadView(60000);
        assertEquals(requests + 1, server.hits("/api/adx/adx/ads_info").size());
    }

    @Test
    public void closeHidesTheViewAndSendsCloseIntr() throws Exception {
        InteractiveView view = loadView(0);
        // sent indexes the first user_behavior hit sent after the close.
        int sent = server.hits("/api/tracker/tracking/user_behavior").size();
        view.closeView.performClick();
        // Closing hides the view, reports close last and removes the WebView from the registry.
        assertEquals(View.GONE, view.getVisibility());
        assertEquals("close", events.get(events.size() - 1));
        assertNull(WebViewRegistry.getInstance().webViews.get("req-interactive"));
        await(() -> server.hits("/api/tracker/tracking/user_behavior").size() > sent);
        assertEquals("close_intr", form(server.hits("/api/tracker/tracking/user_behavior").get(sent).body).get("action"));
    }

    @Test
    public void statusesAreStoredAndTheNextProcessRestoresThemOnLoad() {
        String missingUrl = server.url() + "/files/torrono_missing.apk";
        DownloadItem missing = new DownloadItem(AdUtils.buildKey(missingUrl), new DownloadRequest<>(missingUrl));
        missing.start();
        // A file the server lacks leaves its task failed with status 4.
        await(() -> missing.info.status == 4);
        String apkUrl = server.url() + "/files/torrono_app.apk";
        DownloadItem done = new DownloadItem(AdUtils.buildKey(apkUrl), new DownloadRequest<>(apkUrl));
        done.start();
        await(() -> done.info.status == 5);
        // fetched is the apk fetch count before the restart, to show that restoring does not fetch
        // the apk again.
        int fetched = server.hits("/files/torrono_app.apk").size();

        // A new manager stands for the next process; loadView then triggers the restore, because
        // freshDownloads reset downloadsRestored.
        DownloadManager.Holder.INSTANCE = new DownloadManager();
        loadView(0);
        DownloadItem restored = DownloadManager.Holder.INSTANCE.taskMap.get(done.info.tag);
        // The restored task is a new object built from stored data, with the same status and file
        // path.
        assertNotSame(done, restored);
        assertEquals(5, restored.info.status);
        assertEquals(done.info.filePath, restored.info.filePath);
        // the failed one starts again; the finished one is not fetched again
        await(() -> server.hits("/files/torrono_missing.apk").size() == 2);
        assertEquals(fetched, server.hits("/files/torrono_app.apk").size());
    }

    @Test
    public void apkClickDownloadsAndInstallsAndAnInstalledPackageLeavesThePendingList() {
        NativeAdLayout layout = new NativeAdLayout(host);
        NativeLoad load = load("native_apk");
        layout.adContent = load.ad.loadedContent;
        // The layout itself is the click view, and load records the result of the ad listener.
        layout.setAdListener(load);
        layout.setClickViews(null, null, Collections.singletonList(layout));
        layout.performClick();
        // The apk task is keyed by the ad's link.
        DownloadItem item = DownloadManager.Holder.INSTANCE.taskMap.get(AdUtils.buildKey(layout.adContent.link));
        assertInstalls(awaitStarted());
        // DownloadFilter lists the task as pending while its package is not installed.
        assertEquals(List.of(item), DownloadFilter.filter(DownloadStore.Holder.instance.getDownloads()));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.torrono.demo.apk";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // Once the package manager reports the package, the filter drops it even before any
        // broadcast.
        assertTrue(DownloadFilter.filter(DownloadStore.Holder.instance.getDownloads()).isEmpty());
        // PACKAGE_ADDED is handled on the main looper and removes the download from both the store
        // and the manager.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.torrono.demo.apk")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DownloadStore.Holder.instance.getDownloads().isEmpty());
        assertFalse(DownloadManager.Holder.INSTANCE.taskMap.containsKey(item.info.tag));
    }

    @Test
    public void aPageOpenedWithoutAnAdFinishesAndLeavesTheRegistryWhenDestroyed() {
        ActivityController<InteractiveWebActivity> page = Robolectric.buildActivity(InteractiveWebActivity.class).setup();
        // Built without an intent, the page has no ad to show and finishes during setup.
        assertTrue(page.get().isFinishing());
        page.destroy();
        // Destroying the page must unregister its updateListener from the registry.
        assertFalse(WebViewRegistry.getInstance().listeners.contains(page.get().updateListener));
    }

    @Test
    public void aListedDownloadWithoutExtraDataInstallsWhenDoneAndOnItsButton() {
        TorronoRoutes.apkHold = new CountDownLatch(1);
        String apkUrl = server.url() + "/files/torrono_app.apk";
        DownloadItem item = new DownloadItem(AdUtils.buildKey(apkUrl), new DownloadRequest<>(apkUrl));
        // The task is put in the map by hand with no name or icon, which is the listed item
        // without extra data.
        DownloadManager.Holder.INSTANCE.taskMap.put(item.info.tag, item);
        item.start();
        await(() -> item.info.status == 2);
        // The list activity is built with no intent and still shows the held task.
        RecyclerView rv = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get().recyclerView;
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        TorronoRoutes.apkHold.countDown();
        // Releasing the latch lets the download finish, which starts the install by itself; the
        // row's button then starts it again.
        assertInstalls(awaitStarted());
        ((DownloadAdapter.DownloadViewHolder) rv.findViewHolderForAdapterPosition(0)).startButton.performClick();
        assertInstalls(shadowOf(app).getNextStartedActivity());
    }
}
