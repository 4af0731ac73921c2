/*
 * Describes one tracking entry of a linear creative: an event name and its URL.
 */
package ads.sdk.core.model;

public class VastTracking {
    public String event;
    public String url;
}
