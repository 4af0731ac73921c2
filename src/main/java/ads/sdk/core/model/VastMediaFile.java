/*
 * Describes one media file of a linear creative: its URL, width and height.
 */
package ads.sdk.core.model;

public class VastMediaFile {
    public int width;
    public int height;
    public String url;
}
