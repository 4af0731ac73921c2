/*
 * Holds a linear ad's click-through URL and click tracker URLs, with the tracker list starting
 * empty.
 */
package ads.sdk.core.model;

import java.util.ArrayList;
import java.util.List;

public class VastClickInfo {
    public String clickThrough;
    public List<String> clickTrackers = new ArrayList<>();
}
