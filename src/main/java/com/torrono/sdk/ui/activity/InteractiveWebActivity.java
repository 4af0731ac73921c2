/*
 * Shows an ad's web page in a WebView that WebViewRegistry keeps under the ad's req_id. The close
 * button and back both step back through page history. A floating badge shows the download count
 * and opens the download list. While the activity is alive it listens for registry download
 * events, and it logs a page_visible event for the ad.
 */
package com.torrono.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.torrono.sdk.R;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.ui.view.ManagerFloatLayout;

import java.util.HashMap;

import internal.ads.core.base.store.DownloadStore;
import internal.ads.core.common.web.WebViewRegistry;
import app.ads.task.listener.TaskListener;
import u58f.u58f.u58f.network.AdEventLogger;
import internal.ads.core.ui.base.BaseActivity;

public class InteractiveWebActivity extends BaseActivity {

    public WebView webView;

    public FrameLayout webContainer;

    public ManagerFloatLayout floatLayout;

    /**
     * Added in onCreate and removed in onDestroy; both calls use this same reference, so the
     * removal matches.
     */
    public TaskListener updateListener = this::onDownloadEvent;

    private void onDownloadEvent(String fileName, String url, String label) {
        // Events may arrive off the main thread, so the badge update is moved onto the UI thread.
        runOnUiThread(this::onDownloadUpdated);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdContent adContent = null;
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // Expects the ad as a Serializable under data; if the extra is missing, adContent
            // stays null and no WebView is found.
            adContent = (AdContent) intent.getExtras().getSerializable("data");
        }

        if (adContent != null) {
            webView = WebViewRegistry.getInstance().webViews.get(adContent.req_id);
        }

        // finish() only schedules the close, so the rest of onCreate still runs, which is why
        // webView and adContent are checked again below.
        if (webView == null) {
            Toast.makeText(this, "reqId is null", Toast.LENGTH_SHORT).show();
            finish();
        }

        setContentView(R.layout.interactive_webview_layout);
        findViewById(R.id.web_close).setOnClickListener(this::onCloseClicked);
        webContainer = findViewById(R.id.webview_container);

        WebViewRegistry.getInstance().listeners.add(updateListener);
        // A View can have only one parent, so the shared WebView is attached only when no other
        // container holds it.
        if (webView != null && webView.getParent() == null) {
            webContainer.addView(webView);
        }

        floatLayout = findViewById(R.id.download_float);
        floatLayout.setOnClickListener(this::onDownloadClicked);

        // touches AdEventLogger so the class is initialised
        int retryCount = AdEventLogger.retryCount;
        // Without ad content there is no page to report; the activity is already finishing.
        if (adContent != null) {
            HashMap<String, Object> params = new HashMap<>();
            AdEventLogger.putAdIds(params, adContent);
            AdEventLogger.putCommonFields(params, adContent, this);
            params.put("website_id", adContent.websiteId);
            params.put("action", "page_visible");
            AdEventLogger.sendLog(params, this);
        }
    }

    /**
     * For example, three downloads show the badge with 3, and zero hides it entirely.
     */
    public final void updateDownloadBadge() {
        int downloadCount = DownloadStore.Holder.instance.getDownloads().size();
        if (downloadCount > 0) {
            floatLayout.setVisibility(View.VISIBLE);
            floatLayout.setNum(downloadCount + "");
        } else {
            floatLayout.setVisibility(View.GONE);
        }
    }

    private void onDownloadUpdated() {
        updateDownloadBadge();
    }

    /**
     * Same as back: step back in page history, and close only from the first page.
     */
    private void onCloseClicked(View v) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void onDownloadClicked(View v) {
        Intent intent = new Intent(InteractiveWebActivity.this, DownloadManagerActivity.class);
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebViewRegistry.getInstance().listeners.remove(updateListener);
        // Detaches the shared WebView so that a container can take it again later.
        webContainer.removeView(webView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on resume to pick up downloads that changed while another screen was in front.
        updateDownloadBadge();
    }

}
