package sdk.internal.core.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torrono.sdk.response.AdContent;

import u58f.u58f.u58f.network.AdEventLogger;
import u58f.u58f.u58f.network.AdLogger;

/**
 * Opens what a click on an ad leads to: its deep link when an app takes it, else the store for a
 * market action, else its link in the browser; then calls the click callback and logs the click.
 */
public class AdClickHandler {
    public final Context context;
    /** "1" when the clicked creative is a video, "0" otherwise. */
    public final String clickSource;
    public final String adType;

    public AdClickHandler(Context context, String clickSource, String adType) {
        this.context = context;
        this.clickSource = clickSource;
        this.adType = adType;
    }

    /** onClick may be null; interactive: the click comes from an interactive ad. */
    public void handleClick(AdContent adContent, Runnable onClick, boolean interactive) {
        String opened;
        if (adContent.isDeepLinkAction() && open(adContent.deep_link, null)) {
            opened = "deeplink";
        } else if (adContent.isGpMarketAction() && open(TextUtils.isEmpty(adContent.app_bundle)
                ? adContent.link : "market://details?id=" + adContent.app_bundle, "com.android.vending")) {
            opened = "market";
        } else if (open(adContent.link, null)) {
            opened = "browser";
        } else {
            opened = "none";
        }
        if (onClick != null) {
            onClick.run();
        }
        AdEventLogger.reportAction(adContent, context, clickSource, opened, "click", adType);
    }

    /** Starts a view of the URL (in the given app when packageName is set); false when nothing takes it. */
    private boolean open(String url, String packageName) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            AdLogger.logError("no app opens " + url);
            return false;
        }
    }
}
