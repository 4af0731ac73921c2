package app.ads.core.download.model;

import com.torrono.sdk.response.AdContent;

import java.io.Serializable;

/**
 * What a download is for, kept with its record: the ad, and the icon, title and package the
 * download list shows and the install check uses.
 */
public class DownloadExtra implements Serializable {
    /**
     * Serializable: every field type, AdContent included, must stay serializable for this to be
     * stored with the record.
     */
    public String label;
    public String url;
    public String folder;
    public AdContent adContent;
    public String iconUrl;
    public String title;
    public String packageName;
}
