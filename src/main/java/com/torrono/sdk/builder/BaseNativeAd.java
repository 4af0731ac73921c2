/*
 * Native ad that copies the title, description and button text from loaded content into an Ad and
 * passes load results on to the NativeAdListener.
 */
package com.torrono.sdk.builder;

import android.content.Context;

import com.torrono.sdk.callback.NativeAdListener;
import com.torrono.sdk.response.Ad;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.statics.ErrorCode;

public abstract class BaseNativeAd extends BaseAd {

    public NativeAdListener adListener;

    public BaseNativeAd(Context context, String unitId) {
        super(context, unitId);
        adFormat = "native";
    }

    public void setAdListener(NativeAdListener listener) {
        adListener = listener;
    }

    @Override
    public void onContentLoaded(AdContent adContent) {
        Ad ad = new Ad();
        ad.setTitle(adContent.title);
        ad.setDesc(adContent.desc);
        ad.setAdBtn(adContent.ad_btn);
        // setAdListener must have been called before a load finishes, because adListener is used
        // here without a null check.
        adListener.onAdLoadSuc(ad);
    }

    @Override
    public void onContentFailed(ErrorCode errorCode) {
        adListener.onAdLoadFail(errorCode);
    }
}
