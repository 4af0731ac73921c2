/*
 * A floating badge that inflates download_float_layout and shows a number. The user drags it
 * inside its parent, and on release it snaps to the left or right edge. onInterceptTouchEvent
 * records the down point, measures the parent once, and takes over the gesture after movement
 * passes the touch slop, so short taps still reach child views. onTouchEvent then moves the view,
 * clamped to the parent, and on ACTION_UP snaps it to an edge. Presses longer than 500 ms skip the
 * superclass handling.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrono.sdk.R;

public class ManagerFloatLayout extends FrameLayout {
    public float touchDownX = 0;
    public float touchDownY = 0;
    public int parentTop = 0;
    public int parentWidth = 0;
    public int parentHeight = 0;
    public int touchSlop = 0;
    /**
     * The parent size is captured only on the first touch, so later resizes of the parent are not
     * picked up.
     */
    public boolean parentMeasured = false;
    public float lastX = 0;
    /**
     * Updated during each drag move. ACTION_UP snaps using this value, which stays 0 before any
     * move.
     */
    public float maxX = 0;

    public TextView numberText;
    public long touchDownTime;

    public ManagerFloatLayout(Context context) {
        super(context);
        initView();
    }

    public ManagerFloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ManagerFloatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                if (!parentMeasured) {
                    // Assumes the parent is a ViewGroup.
                    ViewGroup parentView = (ViewGroup) getParent();
                    parentHeight = parentView.getMeasuredHeight();
                    parentWidth = parentView.getMeasuredWidth();
                    parentTop = parentView.getTop();
                    parentMeasured = true;
                }
                break;
            case MotionEvent.ACTION_UP:

                break;
            case MotionEvent.ACTION_MOVE:
                float xMove = ev.getX() - touchDownX;
                float yMove = ev.getY() - touchDownY;
                // For example, with a touch slop of 16 px, a 10 px wiggle stays with the children,
                // while a 20 px move is intercepted.
                if (Math.abs(xMove) > touchSlop || Math.abs(yMove) > touchSlop) {
                    isIntercept = true;
                }
                break;
        }
        return isIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Start time of the press, compared with the release time in ACTION_UP.
                touchDownTime = System.currentTimeMillis();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Skips dragging when the recorded down point falls outside the parent's measured
                // bounds, using the values as given.
                if (touchDownX < 0 || touchDownY < parentTop ||
                        touchDownX > parentWidth || touchDownY > parentTop + parentHeight) {
                    break;
                }
                // getX and getY are relative to this view, which moves with each setX and setY.
                // The offset from the down point therefore works as a step: a finger at 30 with
                // the down point at 20 shifts the view by 10, after which the finger reads 20
                // again.
                float xMove = event.getX() - touchDownX;
                float yMove = event.getY() - touchDownY;
                float x = getX();
                float y = getY();
                x += xMove;
                y += yMove;
                // For example, with parentWidth 1080 and width 120, maxX is 960. An x of -15
                // becomes 0 and an x of 1000 becomes 960.
                float maxX = parentWidth - getWidth();
                this.maxX = maxX;
                float maxY = parentHeight - getHeight();
                if (x < 0) {
                    x = 0;
                } else if (x > maxX) {
                    x = maxX;
                }
                if (y < 0) {
                    y = 0;
                } else if (y > maxY) {
                    y = maxY;
                }
                setX(x);
                setY(y);
                lastX = x;
            }
            break;
            case MotionEvent.ACTION_UP: {
                // With maxX 960, a lastX of 480 snaps to 0 and 481 snaps to 960.
                if (lastX <= maxX / 2) {
                    setX(0);
                } else {
                    setX(maxX);
                }
                long clickTime = System.currentTimeMillis() - touchDownTime;
                // Returning true without calling super consumes a long release, so no click is
                // handled.
                if(clickTime >500){
                    return true;
                }
            }
            break;
        }
        // Always returns true so the view keeps receiving the rest of the gesture.
        super.onTouchEvent(event);
        return true;
    }

    public void setNum(String numTxt) {
        numberText.setText(numTxt);
    }

    /**
     * Runs from every constructor. setNum relies on the numberText found here.
     */
    public final void initView() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        inflate(getContext(), R.layout.download_float_layout, this);
        numberText = findViewById(R.id.number);
    }
}
