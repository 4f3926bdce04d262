/*
 * Builds a FrameLayout that stacks a horizontally scrolling PortalSlidingElementBar along its
 * bottom edge and a fixed frame image centered at its top. Both constructors forward to init,
 * which stores the view model, creates the two children with sized layout params, tags the layout
 * with the view model's id and adds the bar before the icon, so the icon draws above it.
 */
package com.facebook.portal.ui.view

import android.annotation.TargetApi
import android.content.Context
import android.os.Build.VERSION_CODES
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import com.facebook.portal.R
import com.facebook.portal.ui.viewmodel.PortalSlidingElementSelectionBarViewModel

/**
 *  A selection bar that slides. In the middle of the screen, there is a "selection frame", indicating
 *  what element is currently selected. As the user scrolls horizontally, the bar underneath scrolls
 *  instead.
 */
class PortalSlidingElementSelectionBar : FrameLayout {
    private lateinit var viewModel: PortalSlidingElementSelectionBarViewModel
    private lateinit var slidingLabelBar: PortalSlidingElementBar
    private lateinit var focusIcon: ImageView

    @JvmOverloads
    constructor(
        viewModel: PortalSlidingElementSelectionBarViewModel,
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defAttrRes: Int = 0
    ) : super(context, attrs, defAttrRes) {
        init(viewModel, context, attrs, defAttrRes)
    }

    /**
     * Passes a style resource to the four-argument FrameLayout constructor, which exists from
     * Lollipop on; defStyleRes is not forwarded to init or to the children.
     */
    @TargetApi(VERSION_CODES.LOLLIPOP)
    constructor(
        viewModel: PortalSlidingElementSelectionBarViewModel,
        context: Context,
        attrs: AttributeSet?,
        @AttrRes defAttrRes: Int,
        @StyleRes defStyleRes: Int
    ) : super(context, attrs, defAttrRes, defStyleRes) {
        init(viewModel, context, attrs, defAttrRes)
    }

    private fun init(
        viewModel: PortalSlidingElementSelectionBarViewModel,
        context: Context,
        attrs: AttributeSet?,
        @AttrRes defAttrRes: Int
    ) {
        this.viewModel = viewModel
        slidingLabelBar = PortalSlidingElementBar(viewModel, context, attrs, defAttrRes).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.portal_sliding_element_selection_bar_height),
                Gravity.BOTTOM
            )
            // Fades the bar's left and right edges as elements scroll past them.
            isHorizontalFadingEdgeEnabled = true
        }

        focusIcon = ImageView(context, attrs, defAttrRes).apply {
            layoutParams = FrameLayout.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.icon_button_large_size),
                resources.getDimensionPixelSize(R.dimen.margin_xxxxlarge),
                Gravity.TOP or Gravity.CENTER_HORIZONTAL
            )
            setImageResource(R.drawable.portal_selected_mode_frame)
        }

        // Tagging with the view model's id lets code holding the parent find this bar with
        // findViewWithTag.
        setTag(viewModel.id)
        addView(slidingLabelBar)
        addView(focusIcon)
    }
}
