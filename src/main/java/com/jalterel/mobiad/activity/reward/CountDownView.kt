/*
 * A TextView that counts whole seconds down by posting itself to the main looper once a second.
 * setCountdownTime sets the starting value, and startCountDown begins the count.
 */
package com.jalterel.mobiad.activity.reward

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.TextView

/**
 * Shows the seconds left and calls its listener, on the main thread, when they reach zero.
 */
class CountDownView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    private val timer = Handler(Looper.getMainLooper())
    private var secondsLeft = 0
    private var listener: (() -> Unit)? = null

    fun setCountdownTime(seconds: Int) {
        secondsLeft = seconds
        text = seconds.toString()
    }

    fun setCountDownListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun startCountDown() {
        text = secondsLeft.toString()
        if (secondsLeft <= 0) {
            listener?.invoke()
            return
        }
        // With 3 set, the view shows 3, 2, 1, then 0. The listener runs on the fourth call, about
        // three seconds after the first.
        secondsLeft--
        timer.postDelayed({ startCountDown() }, 1000)
    }
}
