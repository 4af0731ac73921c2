package u58f.u58f.u58f.network;

import java.util.ArrayList;
import java.util.List;

import ads.sdk.core.model.VastCreative;
import ads.sdk.core.model.VastTracking;

public class VastTrackerFactory
{
    /** The URLs of the creative's Tracking elements for one event, in document order. */
    public static List<String> createTrackers(String event, VastCreative creative)
    {
        List<String> urls = new ArrayList<>();
        // Every tracking element is scanned; an event with no match gives an empty list, never
        // null.
        for (VastTracking tracking : creative.linear.trackings)
        {
            // The match is exact and case-sensitive.
            if (event.equals(tracking.event))
            {
                urls.add(tracking.url);
            }
        }
        return urls;
    }
}
