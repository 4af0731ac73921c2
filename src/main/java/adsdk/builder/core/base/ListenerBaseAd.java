package adsdk.builder.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.torrono.sdk.builder.BaseAd;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.statics.ErrorCode;

import java.util.Map;

/**
 * Base ad that forwards load results to the attached listener.
 */
public abstract class ListenerBaseAd extends BaseAd {
    public com.torrono.sdk.callback.AdListener adListener;

    public ListenerBaseAd(Context context, String unitId) {
        super(context, unitId);
    }

    public void setAdListener(com.torrono.sdk.callback.AdListener adListener) {
        this.adListener = adListener;
    }

    // Load succeeded.
    @Override
    public void onContentLoaded(AdContent adContent) {
        // With no listener set, load results are silently dropped.
        if (adListener != null) {
            adListener.onAdLoadSuc();
        }
    }

    // Load failed.
    @Override
    public void onContentFailed(ErrorCode errorCode) {
        if (adListener != null) {
            adListener.onAdLoadFail(errorCode);
        }
    }

    /**
     * Shows the loaded content: puts the listener in the format's listenerCache by unit id and starts
     * the format's activity (its landscape one for landscape content) with UNIT_ID and AD_CONTENT (JSON).
     */
    protected void startShowing(Map<String, com.torrono.sdk.callback.AdListener> listenerCache, Class<?> portrait, Class<?> landscape) {
        if (loadedContent == null) {
            return;
        }
        listenerCache.put(unitId, adListener);
        Intent intent = new Intent(context, loadedContent.isLandscape ? landscape : portrait);
        intent.putExtra("UNIT_ID", unitId);
        intent.putExtra("AD_CONTENT", new Gson().toJson(loadedContent));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
