/*
 * Media area for an ad. It inflates a base layout, then stacks a center-cropped background image
 * and a centered MediaView on top of it. isLandscape, read from XML and false by default, decides
 * whether the media fills the height (landscape) or the width (portrait) and wraps the other side.
 * setBgFuzzy fills the background with a blurred copy of a given bitmap.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torrono.sdk.R;

import internal.ads.core.common.AdUtils;

public class AdMediaView extends FrameLayout {
    public ImageView bgImageView;
    public MediaView mediaView;
    public final boolean isLandscape;

    public AdMediaView(Context context) {
        // Built in code with null attrs, so isLandscape takes its default of false.
        this(context, null);
    }

    public AdMediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdMediaView);
        isLandscape = typedArray.getBoolean(R.styleable.AdMediaView_isLandscape, false);
        typedArray.recycle();
        initView();
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setBgFuzzy(Bitmap src) {
        if (src != null) {
            try {
                // Skips the blur when the bitmap's byte count is at least the heap the runtime
                // currently holds. For example, a 1080×1920 ARGB_8888 bitmap is 8,294,400 bytes,
                // so it is skipped only if totalMemory is that size or less.
                if (Runtime.getRuntime().totalMemory() <= src.getByteCount()) {
                    return;
                }
                Bitmap bg = AdUtils.blur(
                        src,
                        15,
                        false,
                        0.5f
                );
                bgImageView.setImageBitmap(bg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.flat_layout_media, this);
        bgImageView = new ImageView(getContext());
        bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added after the inflated layout and before the media view, so it draws behind the media.
        addView(bgImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        mediaView = new MediaView(getContext());
        LayoutParams layoutParams;
        if (isLandscape) {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        } else {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // Centering keeps the wrapped side of the media balanced inside the full-size background.
        layoutParams.gravity = Gravity.CENTER;
        addView(mediaView, layoutParams);
    }
}
