package com.facebook.portal.ui.view

import android.graphics.Outline
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.annotation.IntDef
import androidx.core.view.children
import com.facebook.portal.R

/** Holder of extension functions for [View] */
object ViewExt {
    const val PERFORM_ACTION_BEFORE_ANIMATING = 1
    const val PERFORM_ACTION_AFTER_ANIMATING_DOWN = 2
    const val PERFORM_ACTION_AFTER_ANIMATING = 3

    @IntDef(value = [PERFORM_ACTION_BEFORE_ANIMATING, PERFORM_ACTION_AFTER_ANIMATING_DOWN, PERFORM_ACTION_AFTER_ANIMATING])
    @Retention(AnnotationRetention.RUNTIME)
    annotation class PerformActionWhen

    private const val TV_FOCUSED_VIEW_SCALE = 1.10f
    private const val TV_UNFOCUSED_VIEW_SCALE = 1.0f
    private const val TV_FOCUS_SCALE_ANIMATION_DURATION_MS = 120L

    fun View.fadeIn() {
        visibility = View.VISIBLE
        // Alpha is reset first so the fade always starts from fully transparent, even if the view
        // was partly visible.
        alpha = 0f
        animate().alpha(1f).start()
    }

    fun View.fadeOut(targetVisibility: Int = View.GONE) {
        // Visibility changes only when the fade ends, so the view keeps its layout space until
        // then.
        animate().alpha(0f).withEndAction {
            visibility = targetVisibility
        }.start()
    }

    /**
     * The action runs on this view before its children, depth first.
     */
    fun View.recursively(action: (View) -> Unit) {
        action(this)
        (this as? ViewGroup)?.children?.forEach { view -> view.recursively(action) }
    }

    /** Provides rounded corners to the view with [radiusPx] in Pixels */
    fun View.makeCornersRound(radiusPx: Float) {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                if (view == null || outline == null) {
                    return
                }
                // The outline uses the current width and height on each call, so the corners
                // follow size changes.
                outline.setRoundRect(0, 0, view.width, view.height, radiusPx)
            }
        }
        // Without clipping, the outline would only shape the shadow, not the drawn content.
        clipToOutline = true
    }

    /** Provides circular corners to the view */
    fun View.makeCircular() {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                if (view == null || outline == null) {
                    return
                }
                outline.setOval(0, 0, view.width, view.height)
            }
        }
        clipToOutline = true
    }

    /**
     * On TV devices, scales the view up when it gains focus and back down when it loses focus
     * (the animation takes 120 ms).
     */
    fun View.scaleOnFocusIfDeviceIsTv() {
        if (!with(ContextExt) { context.isTvDevice() }) {
            return
        }

        // This replaces any focus listener already set on the view.
        setOnFocusChangeListener { _, hasFocus ->
            scaleForFocus(hasFocus)
        }
    }

    /**
     * Wraps an [View.OnClickListener] with functionality that only applies to TV devices: plays a
     * shrink/enlarge animation after pressing the [View], and performs the [action] before or
     * during the animation according to [performActionWhen] parameter (defaults to calling
     * [action] after animating up).
     *
     * If [alternativeAnimatedView] parameter is provided, the shrink/enlarge animation is performed
     * on the alternative view instead.
     *
     * Otherwise, if device is not TV, simply calls the provided [action].
     */
    fun View.setOnClickListenerWithAnimationIfDeviceIsTv(
        alternativeAnimatedView: View? = null,
        @PerformActionWhen performActionWhen: Int = PERFORM_ACTION_AFTER_ANIMATING,
        action: () -> Unit
    ) {
        setOnClickListener {
            // The TV check runs on every click, not once at setup. Off TV, the action is called at
            // once with no animation.
            if (!with(ContextExt) { context.isTvDevice() }) {
                action()
                return@setOnClickListener
            }

            val animatedView = alternativeAnimatedView ?: this

            // The three when blocks each match exactly one constant. A value outside the three
            // constants matches none, so the action is not called.
            when (performActionWhen) {
                PERFORM_ACTION_BEFORE_ANIMATING -> action()
                else -> Unit
            }

            // A press animates to the unfocused 1.0 scale, then back to the focused 1.10 scale,
            // 120 ms each. The default action therefore runs about 240 ms after the click.
            animatedView.scaleForFocus(false /* hasFocus */) {

                when (performActionWhen) {
                    PERFORM_ACTION_AFTER_ANIMATING_DOWN -> action()
                    else -> Unit
                }

                animatedView.scaleForFocus(true /* hasFocus */) {
                    when (performActionWhen) {
                        PERFORM_ACTION_AFTER_ANIMATING -> action()
                        else -> Unit
                    }
                }
            }
        }
    }

    fun View.scaleForFocus(hasFocus: Boolean, endAction: () -> Unit = {}) {
        val scale = if (hasFocus) TV_FOCUSED_VIEW_SCALE else TV_UNFOCUSED_VIEW_SCALE
        // Focused views are raised by the elevation dimen, and unfocused ones return to 0.
        val elevation = if (hasFocus) {
            context.resources.getDimensionPixelSize(R.dimen.portal_scale_animation_elevation)
                .toFloat()
        } else {
            0f
        }

        animate()
            .setDuration(TV_FOCUS_SCALE_ANIMATION_DURATION_MS)
            .scaleX(scale)
            .scaleY(scale)
            .translationZ(elevation)
            .withEndAction {
                endAction()
            }
            .start()
    }
}
