package com.torrono.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView that shows html creatives.
 */
public class AdWebView extends WebView {

    /**
     * The (Context, AttributeSet) constructor is the one XML layout inflation calls.
     */
    public AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
