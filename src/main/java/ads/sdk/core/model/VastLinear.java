/*
 * Holds a linear creative's duration text along with its media files, tracking events, click info
 * and static resources, each starting empty.
 */
package ads.sdk.core.model;

import java.util.ArrayList;
import java.util.List;

public class VastLinear {
    /** HH:mm:ss */
    public String duration;
    public List<VastMediaFile> mediaFiles = new ArrayList<>();
    public List<VastTracking> trackings = new ArrayList<>();
    public VastClickInfo clickInfo = new VastClickInfo();
    public List<VastStaticResource> staticResources = new ArrayList<>();
}
