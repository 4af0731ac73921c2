package app.ads.task.listener;

/**
 * Hears of each download the page's JS bridge adds.
 */
public interface TaskListener {
    /**
     * Called once per added download, with its file name, URL and label.
     */
    void onTaskAdded(String fileName, String url, String label);
}
