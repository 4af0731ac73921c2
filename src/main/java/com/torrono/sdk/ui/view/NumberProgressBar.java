/*
 * Draws a bar in two parts, the reached line followed by the percentage text and then the
 * unreached line, sized from padding and font metrics.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with its percentage written at the end of the reached part.
 */
public class NumberProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sets a 12 sp text size; the gap and line thickness later derive from it.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public String getText() {
        // Uses integer percent with a long product to avoid overflow: 37 of 200 gives 18%. A max
        // of 0 or less shows 0%.
        return (max > 0 ? progress * 100L / max : 0) + "%";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is one line of text plus vertical padding.
        int height = (int) (paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText();
        float textWidth = paint.measureText(text);
        float gap = paint.getTextSize() / 3;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // The reached line takes its share of the width left after the text and two gaps. With
        // width 300, no padding, text 30 wide and gap 12, 50% ends at 123, the text starts at 135
        // and the unreached line runs from 177 to 300. Progress above max fills the bar, but the
        // text still reads above 100%.
        float reachedEnd = left + (right - left - textWidth - gap * 2) * (max > 0 ? Math.min(1f, (float) progress / max) : 0);
        float centerY = getHeight() / 2f;
        paint.setStrokeWidth(gap);
        paint.setColor(Color.parseColor("#3366CC"));
        canvas.drawLine(left, centerY, reachedEnd, centerY, paint);
        // Shifts the baseline by half the ascent-plus-descent so the text is vertically centred on
        // the line.
        canvas.drawText(text, reachedEnd + gap, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(Color.parseColor("#CCCCCC"));
        canvas.drawLine(reachedEnd + textWidth + gap * 2, centerY, right, centerY, paint);
    }
}
