/*
 * Acts as the AdListener of a banner loader. On success it fills the BannerAdView either with the
 * html creative or with text and cached images, shows the container, then tells the app's
 * listener. Every other callback is passed straight through. The owner must set loader before
 * loading, since onAdLoadSuc dereferences it.
 */
package sdk.internal.core.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.torrono.sdk.callback.AdListener;
import com.torrono.sdk.callback.BannerAdListener;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.statics.ErrorCode;
import com.torrono.sdk.ui.view.BannerAdView;

import ads.sdk.core.model.AdImageData;
import sdk.internal.core.ad.BannerAdLoader;
import u58f.u58f.u58f.network.AdCache;

/**
 * Binds what the loader loads into its BannerAdView and forwards the callbacks to the BannerAdListener.
 */
public class BannerAdPresenter implements AdListener {
    public BannerAdLoader loader;
    public final Context context;
    public final BannerAdView view;
    public String unitId;
    public BannerAdListener listener;

    public BannerAdPresenter(Context context, BannerAdView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onAdLoadSuc() {
        // A view destroyed while loading is left untouched, and the app's listener is not told of
        // the success.
        AdContent content = loader.loadedContent;
        if (view.destroyed) {
            return;
        }
        view.adContent = content;
        if (content.html != null) {
            view.loadWebContent(content.html);
        } else {
            view.titleView.setText(content.title);
            view.descView.setText(content.desc);
            // An empty or null button label falls back to "Install".
            view.buttonView.setText(TextUtils.isEmpty(content.ad_btn) ? "Install" : content.ad_btn);
            // Images come from the process-wide cache by req_id. When none were cached, the image
            // views keep what they showed before.
            AdImageData images = AdCache.imageCache.get(content.req_id);
            if (images != null) {
                view.iconView.setImageBitmap(images.icon);
                view.imageView.setImageBitmap(images.image);
            }
        }
        view.adContainer.setVisibility(View.VISIBLE);
        view.bindContainerClick();
        if (listener != null) {
            listener.onAdLoadSuc();
        }
        // exposure follows at once when the view is already attached, else when it attaches
        view.registerAttachListener();
    }

    @Override
    public void onAdLoadFail(ErrorCode errorCode) {
        // listener is optional; with none set, the callbacks are dropped.
        if (listener != null) {
            listener.onAdLoadFail(errorCode);
        }
    }

    @Override
    public void onAdExposure() {
        if (listener != null) {
            listener.onAdExposure();
        }
    }

    @Override
    public void onAdClick() {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    @Override
    public void onAdClose() {
        if (listener != null) {
            listener.onAdClose();
        }
    }
}
