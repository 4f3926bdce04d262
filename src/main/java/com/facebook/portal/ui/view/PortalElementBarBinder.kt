/*
 * Keeps a ViewGroup's children in step with a bar view model's elements flow, which is collected
 * in the given lifecycle scope. On every emission it removes all children and rebuilds them
 * through the factory. Nested bar and sliding bar children get LinearLayout params sized from
 * widthResId, and other children are added with default params.
 */
package com.facebook.portal.ui.view

import android.view.ViewGroup
import android.widget.LinearLayout
import com.facebook.portal.ui.viewmodel.PortalElementBarViewModel
import com.facebook.portal.ui.viewmodel.PortalSlidingElementSelectionBarViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class PortalElementBarBinder(
  private val viewModel: PortalElementBarViewModel,
  private val elementFactory: PortalElementViewFactory,
) {
  /**
   * The running collection, replaced on each bind.
   */
  private var job: Job? = null

  fun bind(view: ViewGroup, lifecycleScope: CoroutineScope) {
    // Cancelling the earlier collection keeps a repeated bind, such as a reattach, from rebuilding
    // the children twice per emission.
    job?.cancel()

    view.clipChildren = false
    // The tag carries the view model id.
    view.tag = viewModel.id
    job =
      viewModel.elements
        .onEach { elements ->
          view.removeAllViews()
          elements.forEach { element ->
            val childView = elementFactory.view(element)
            when {
              element is PortalElementBarViewModel -> {
                val layoutWidth =
                  when (element.widthResId) {
                    // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are used as widths directly; any
                    // other value is read as a dimension resource id and converted to pixels.
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT -> element.widthResId
                    else -> view.context.resources.getDimensionPixelSize(element.widthResId)
                  }
                val layoutParams =
                  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    .apply {
                      // Weight 0 keeps fixed and wrap widths as sized; for example, a dimension
                      // that resolves to 0 px gives width 0, which the check below turns into
                      // weight 1.
                      weight = 0f
                      width = layoutWidth
                      // a zero width takes the remaining space through the weight
                      if (width == 0) weight = 1f
                    }
                childView.layoutParams = layoutParams
                view.addView(childView)
              }

              element is PortalSlidingElementSelectionBarViewModel -> {
                val layoutWidth =
                  when (element.widthResId) {
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT -> element.widthResId
                    else -> view.context.resources.getDimensionPixelSize(element.widthResId)
                  }
                val layoutParams =
                  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    .apply {
                      weight = 0f
                      width = layoutWidth
                      if (width == 0) weight = 1f
                    }
                childView.layoutParams = layoutParams
                view.addView(childView)
              }

              else -> view.addView(childView)
            }
          }
        }
        .launchIn(lifecycleScope)
  }
}
