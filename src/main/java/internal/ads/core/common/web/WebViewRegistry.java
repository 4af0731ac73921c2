package internal.ads.core.common.web;

import android.webkit.WebView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ads.task.listener.TaskListener;

/**
 * The interactive ads' pre-built WebViews by req_id, and the listeners of added downloads.
 */
public class WebViewRegistry {
    private static final WebViewRegistry instance = new WebViewRegistry();

    /**
     * Both collections are concurrent, so threads can share them without locking; iterating
     * listeners walks a snapshot while others add.
     */
    public final Map<String, WebView> webViews = new ConcurrentHashMap<>();
    public final List<TaskListener> listeners = new CopyOnWriteArrayList<>();

    public static WebViewRegistry getInstance() {
        return instance;
    }
}
