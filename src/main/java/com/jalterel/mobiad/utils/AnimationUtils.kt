/*
 * Builds an animator set that moves a view across the full screen width while it swings on a sine
 * wave around the vertical middle. The x and y animators play together, and each ignores its
 * 0-to-1 range and maps the animated fraction straight to pixels in its own evaluator.
 */
package com.jalterel.mobiad.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.view.View
import kotlin.math.PI
import kotlin.math.sin

object AnimationUtils {
    fun createSinAnimatorSet(target: View, period: Int, amplitudeRate: Float): AnimatorSet? {
        val displayMetrics = DisplayUtils.getDisplayMetrics() ?: return null

        val width: Int = if (target.width > 0) {
            target.width
        } else {
            DisplayUtils.dp2px(64f).toInt()
        }
        val height: Int = if (target.height > 0) {
            target.height
        } else {
            DisplayUtils.dp2px(64f).toInt()
        }

        // With a 1080 px screen and a 100 px view, x runs from -100 to 1180, so the view starts
        // and ends fully off screen.
        val totalWidth = displayMetrics.widthPixels + 2 * width
        val offset = (displayMetrics.heightPixels - height) / 2
        val amplitude = offset * amplitudeRate

        val animatorSet = AnimatorSet()

        val xAnimator =
            ObjectAnimator.ofFloat(target, View.X, 0f, 1f).apply {
                setEvaluator(
                    TypeEvaluator<Float> { fraction, _, _ ->
                        fraction * totalWidth - width
                    }
                )
            }

        val yAnimator =
            ObjectAnimator.ofFloat(target, View.Y, 0f, 1f).apply {
                setEvaluator(
                    TypeEvaluator<Float> { fraction, _, _ ->
                        (sin(fraction * period * PI) * amplitude + offset).toFloat()
                    }
                )
            }

        animatorSet.play(xAnimator).with(yAnimator)

        return animatorSet
    }
}
