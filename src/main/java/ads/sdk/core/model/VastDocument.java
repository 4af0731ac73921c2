/*
 * Models one parsed VAST inline ad as plain mutable fields. Every nested object and list is
 * created empty up front, so readers can walk ad.inline and its lists without null checks.
 */
package ads.sdk.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed VAST document (one inline ad).
 */
public class VastDocument {
    public VastAd ad = new VastAd();

    public static class VastAd {
        public VastInline inline = new VastInline();
    }

    public static class VastInline {
        public String title;
        public String description;
        public String imageUrl;
        public String deeplink;
        public int imageWidth;
        public int imageHeight;
        public List<String> impressions = new ArrayList<>();
        public List<VastCreative> creatives = new ArrayList<>();
    }
}
