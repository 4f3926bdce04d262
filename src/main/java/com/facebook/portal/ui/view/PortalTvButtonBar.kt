package com.facebook.portal.ui.view

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.core.view.children
import com.facebook.portal.R
import com.facebook.portal.ui.viewmodel.PortalButtonViewModel
import com.facebook.portal.ui.viewmodel.PortalElementBarViewModel
import com.facebook.portal.ui.viewmodel.PortalElementViewModel
import kotlin.math.max

class PortalTvButtonBar : PortalElementBar {
  @JvmOverloads
  constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defAttrRes: Int = 0) :
      super(context, attrs, defAttrRes) {
    init(attrs, defAttrRes, 0)
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  constructor(context: Context, attrs: AttributeSet?, @AttrRes defAttrRes: Int, @StyleRes defStyleRes: Int) :
      super(context, attrs, defAttrRes, defStyleRes) {
    init(attrs, defAttrRes, defStyleRes)
  }

  private fun init(attrs: AttributeSet?, @AttrRes defAttrRes: Int, @StyleRes defStyleRes: Int) {
    // A view group skips onDraw by default; without this the icon background is never painted.
    setWillNotDraw(false);

    this.attrs = attrs
    this.defAttrRes = defAttrRes
    this.defStyleRes = defStyleRes
  }

  private val buttonWidthPx: Int by lazy {
    context.resources.getDimensionPixelSize(R.dimen.portal_selectable_bar_button_icon_width)
  }

  private val buttonHeightPx: Int by lazy {
    context.resources.getDimensionPixelSize(R.dimen.portal_selectable_bar_button_icon_height)
  }

  private val buttonSpacingPx: Int by lazy {
    context.resources.getDimensionPixelSize(R.dimen.portal_selectable_bar_button_spacing)
  }

  private val iconContainerBackground: Drawable by lazy {
    context.resources.getDrawable(R.drawable.portal_selectable_button_bar_background, context.theme)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    var measuredWidth = 0
    var measuredHeight = 0
    // Children are measured with no size limit in either dimension, so each takes its own
    // preferred size and the parent's specs are ignored.
    val childMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

    // Measure the children
    children.forEachIndexed { index, childView ->
      childView.measure(childMeasureSpec, childMeasureSpec)

      // We need to measure the width of the parent so that each element has space to draw
      // half the width of the first and last elements' focus rings. A single child is both, so it
      // gets both halves. With three 120px children, 80px buttons and 16px spacing:
      // 60 + 96 + 96 + 60 = 312.
      if (index == 0) {
        measuredWidth += childView.measuredWidth / 2
      }
      if (index == childCount - 1) {
        measuredWidth += childView.measuredWidth / 2
      }

      // We also need to account for spacing between the bar elements
      if (index < childCount - 1) {
        measuredWidth += buttonWidthPx + buttonSpacingPx
      }
      measuredHeight = max(measuredHeight, childView.measuredHeight)
    }

    // Tell the parent how big the bar element is
    setMeasuredDimension(measuredWidth, measuredHeight)

    // The Portal TV button bar has a "background" for the icons that scales with the number of
    // icons in the view (basically a rectangle behind all the icons so that the selection glow can
    // draw over it)
    if (0 < childCount) {
      val firstView = getChildAt(0)
      val iconView = firstView.findViewById<View>(R.id.portal_button_icon)
      // We need to center the background behind the icons
      val firstIconLeft = (firstView.measuredWidth - (iconView?.measuredWidth ?: 0)) / 2
      // Spacing is needed between all icons
      val widthIconsOnly =
          (childCount * buttonWidthPx) + (childCount - 1) * buttonSpacingPx
      iconContainerBackground.setBounds(
          firstIconLeft,
          0,
          firstIconLeft + widthIconsOnly,
          buttonHeightPx)
    } else {
      // Zero bounds make the drawable paint nothing when there are no children.
      iconContainerBackground.setBounds(0, 0, 0, 0)
    }
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    var left = 0;

    children.forEachIndexed { index, childView ->
      // We move each element left the width of the focus ring so the right side of the first
      // element's focus ring can be drawn
      if (0 < index) {
        // For equal widths, child i lands at i * (buttonWidthPx + buttonSpacingPx), so the
        // children's focus rings overlap.
        left -= childView.measuredWidth / 2
      }

      childView.layout(left, 0, left + childView.measuredWidth, childView.measuredHeight)

      // Account for spacing between the bar elements
      left += (childView.measuredWidth / 2) + buttonWidthPx + buttonSpacingPx
    }
  }

  // Draw the icon container background
  override fun onDraw(canvas: Canvas?) {
    canvas?.let {
      // Drawn before super.onDraw, and children draw after onDraw, so the background stays under
      // the icons.
      iconContainerBackground.draw(canvas)
    }
    super.onDraw(canvas)
  }

  override fun setViewModel(viewModel: PortalElementBarViewModel, elementFactory: PortalElementViewFactory) {
    this.viewModel = viewModel
    // Buttons get this bar's attrs and default style. Other element types go to the given factory.
    this.elementFactory = PortalTvButtonBarElementViewFactory(elementFactory, context, attrs, defAttrRes, defStyleRes)

    // Tag the view with the view model's ID
    setTag(viewModel.id)
  }

  private var attrs: AttributeSet? = null

  @AttrRes
  private var defAttrRes = 0

  @StyleRes
  private var defStyleRes = 0

  private class PortalTvButtonBarElementViewFactory(private val parentViewFactory: PortalElementViewFactory,
                                                    private val context: Context,
                                                    private val attrs: AttributeSet?,
                                                    private val defAttrRes: Int,
                                                    @StyleRes private val defStyleRes: Int): PortalElementViewFactory {
    override fun view(viewModel: PortalElementViewModel): View {
      return if (viewModel is PortalButtonViewModel) {
        // The button theme is layered over the bar's context theme for each button.
        PortalButton(ContextThemeWrapper(context, R.style.PortalSelectableButton), attrs, defAttrRes, defStyleRes).apply {
          setViewModel(viewModel)
        }
      } else {
        parentViewFactory.view(viewModel)
      }
    }
  }
}
