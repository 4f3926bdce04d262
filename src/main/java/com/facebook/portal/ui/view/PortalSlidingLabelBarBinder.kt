/*
 * Binds a horizontally scrolling bar of labels to a selection view model and keeps the centered
 * item and the model in step both ways. The adapter is built from the model's label elements and
 * sends user actions back to it. Once layout is known, padding lets any item reach the center. A
 * scroll listener reports drag start, the settled position and the scroll percentage. Model flows
 * drive smooth scrolls and the enabled state, and all of them are collected in the given lifecycle
 * scope.
 */
package com.facebook.portal.ui.view

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.facebook.portal.R
import com.facebook.portal.ui.viewmodel.PortalSlidingElementSelectionBarViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class PortalSlidingLabelBarBinder(private val viewModel: PortalSlidingElementSelectionBarViewModel) : PortalSlidingElementBarBinder(viewModel) {

    override fun createAdapterWithElements(viewModel: PortalSlidingElementSelectionBarViewModel, lifecycleScope: CoroutineScope): PortalSlidingLabelBarAdapter {
        return PortalSlidingLabelBarAdapter(lifecycleScope) { action ->
            viewModel.onUserAction(action)
        }.apply {
            setElements(viewModel.labelElements)
        }
    }

    override fun onGlobalLayout(view: PortalSlidingElementBar, lifecycleScope: CoroutineScope) {
        val buttonWidthPx = view.context.resources.getDimensionPixelSize(R.dimen.portal_sliding_button_width)
        // The padding lets the first and last buttons sit centered in the bar; for example, a
        // measured width of 1000 and a button width of 200 give 400 on each side.
        val horizontalPaddingPx = (view.measuredWidth - buttonWidthPx) / 2
        view.setPadding(horizontalPaddingPx, 0, horizontalPaddingPx, 0)
        view.setFadingEdgeLength(horizontalPaddingPx)
        view.addOnScrollListener(OnScroll(snapHelper, viewModel))
        // Null and repeated positions are dropped, so an unchanged selection never restarts a
        // scroll.
        viewModel.selectedPosition.filterNotNull().distinctUntilChanged().onEach {
            val smoothScroller = CenterSmoothScroller(view.context)
            smoothScroller.targetPosition = it.toInt()
            layoutManager.startSmoothScroll(smoothScroller)
        }.launchIn(lifecycleScope)

        // Disabling both the layout manager's scrolling and every view in the tree blocks drags as
        // well as taps.
        viewModel.isEnabled.distinctUntilChanged().onEach { isEnabled ->
            (view.layoutManager as PortalSlidingElementBarLayoutManager).isScrollingEnabled = isEnabled
            with(ViewExt) { view.recursively { it.isEnabled = isEnabled } }
        }.launchIn(lifecycleScope)
    }

    private inner class OnScroll(private val snapHelper: LinearSnapHelper, private val viewModel: PortalSlidingElementSelectionBarViewModel) : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                viewModel.onDragStart()
            }
            // When scrolling settles, the view chosen by the snap helper gives the final position.
            // Its onSelectSync action, if present, goes to the model before onDragStop. If there
            // is no layout manager or no snap view, nothing is reported.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val layoutManager = recyclerView.layoutManager
                layoutManager?.let { manager ->
                    snapHelper.findSnapView(manager)?.let { snappedView ->
                        val position = manager.getPosition(snappedView)
                        // The adapter must be a PortalSlidingElementBarAdapter, or this cast
                        // throws.
                        val adapter = recyclerView.adapter as PortalSlidingElementBarAdapter<*>
                        val element = adapter.getItemByPosition(position)
                        element.onSelectSync?.let { viewModel.onUserAction(it) }
                        viewModel.onDragStop(position)
                    }
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val offset = recyclerView.computeHorizontalScrollOffset()
            val extent = recyclerView.computeHorizontalScrollExtent()
            val range = recyclerView.computeHorizontalScrollRange()
            // This is the scrollable distance, which is zero when the content fits, so the early
            // return avoids dividing by zero. For example, an offset of 150 with a range of 1200
            // and an extent of 900 gives 50 percent.
            val denominator = range - extent
            if (denominator == 0) {
                return
            }
            viewModel.setScrollPercentage(100f * offset / denominator)
        }
    }

    // Scrolls so that the target view ends up centered in the bar.
    internal class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        /**
         * The snap preference is ignored. For example, a box of 0..1000 has its center at 500, and
         * a view at 100..300 has its center at 200, so this returns 300.
         */
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            val boxCenter = boxStart + (boxEnd - boxStart) / 2
            val viewCenter = viewStart + (viewEnd - viewStart) / 2
            return boxCenter - viewCenter
        }
    }
}
