/*
 * Small ad-info badge made of an icon and a label, inflated from one of two layouts chosen by
 * isRight. Taps do nothing until bindClicks is called with the ad and unit. Each tap on either
 * child first logs an overlay action. The icon's first tap then only reveals the label, while
 * later icon taps and any label tap open the privacy page in a browser.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.sdk.R;
import com.torrono.sdk.response.AdContent;

import u58f.u58f.u58f.network.AdEventLogger;

public class AdInfoView extends FrameLayout {

    public ImageView iconView;
    public TextView textView;
    public String privacyUrl;
    public boolean textShown = false;
    /**
     * Set once in each constructor: true when the view is built in code, otherwise read from the
     * isRight XML attribute, with false as the default.
     */
    public final boolean isRight;

    public AdInfoView(Context context) {
        super(context);
        isRight = true;
        initView(context);
    }

    public AdInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdInfoView);
        isRight = typedArray.getBoolean(R.styleable.AdInfoView_isRight, false);
        typedArray.recycle();
        initView(context);
    }

    public final void initView(Context context) {
        // Both layout variants must define the icon and text ids looked up next, or the click
        // bindings fail.
        int layoutId = isRight ? R.layout.flat_layout_info_r : R.layout.flat_layout_info;
        LayoutInflater.from(context).inflate(layoutId, this);
        iconView = findViewById(R.id.flat_iv_info);
        textView = findViewById(R.id.flat_tv_info);
        // Set after inflation, so assigning privacyUrl later changes the page that both click
        // paths open.
        privacyUrl = "https://www.adnetwork.example/en/privacy-policy";
    }

    public void bindClicks(AdContent adContent, String unitId) {
        // The lambdas capture this ad and unit; calling bindClicks again replaces both listeners
        // with the new values.
        iconView.setOnClickListener(view -> onIconClick(adContent, unitId, view));
        textView.setOnClickListener(view -> onTextClick(adContent, unitId, view));
    }

    // first tap reveals the label, later taps open the privacy policy
    private void onIconClick(AdContent adContent, String unitId, View view) {
        trackOverlayClick(adContent, unitId);
        
        // textShown is only ever set to true, so after the first reveal every icon tap opens the
        // policy page.
        if (!textShown) {
            textView.setVisibility(VISIBLE);
            textShown = true;
        } else {
            openPrivacyPolicy();
        }
    }

    private void onTextClick(AdContent adContent, String unitId, View view) {
        trackOverlayClick(adContent, unitId);
        openPrivacyPolicy();
    }

    public final void openPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // NEW_TASK allows the browser to be started even when this view's context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    public final void trackOverlayClick(AdContent adContent, String unitId) {
        // The video flag is "1" when show_type is "video" or "vast", and "0" otherwise, including
        // when show_type is null. adContent itself must be non-null.
        String isVideo = (adContent.show_type != null && (adContent.show_type.equals("video") || adContent.show_type.equals("vast"))) ? "1" : "0";
        AdEventLogger.reportAction(adContent, getContext(), isVideo, null, "overlay", unitId);
    }
}
