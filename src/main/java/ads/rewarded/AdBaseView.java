/*
 * Base frame layout for ad views. It keeps two public flags for subclasses, one for whether an
 * impression was reported and one for whether the view is destroyed. It also provides shared
 * helpers: a "1"/"0" video flag and forwarding of impression tracker URLs. onReset is an empty
 * hook that subclasses may override.
 */
package ads.rewarded;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrono.sdk.response.AdContent;

import java.util.List;

import u58f.u58f.u58f.network.AdLogger;
import u58f.u58f.u58f.network.AdTracker;
import internal.ads.core.common.AdUtils;

public abstract class AdBaseView extends FrameLayout {
    /**
     * Checked by reportImpressions: once a subclass sets this to true, later tracker lists are
     * only logged, not sent.
     */
    public boolean impressionReported = false;
    public boolean destroyed;

    public AdBaseView(@NonNull Context context) {
        super(context);
    }

    public AdBaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdBaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns "1" only when the ad has a video object whose URL is non-empty; a video with a null
     * or empty URL still gives "0".
     */
    public String videoFlag(AdContent adContent) {
        if (adContent.video != null && !TextUtils.isEmpty(adContent.video.url)) {
            return "1";
        }
        return "0";
    }

    public void reportImpressions(List<String> imp_trackers) {
        // The log line is written on every call, even when the guard below sends nothing.
        AdLogger.log("reportAdImpression");
        if (!impressionReported && !AdUtils.isEmpty(imp_trackers)) {
            AdTracker.track(imp_trackers);
        }
    }

    public void onReset() {

    }
}
