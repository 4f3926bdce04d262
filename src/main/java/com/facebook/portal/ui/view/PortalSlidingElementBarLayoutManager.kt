/*
 * Lets the sliding bar's LinearLayoutManager have its scrolling switched off: both axis checks
 * require isScrollingEnabled as well as the base class's own answer.
 */
package com.facebook.portal.ui.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class PortalSlidingElementBarLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean
) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Defaults to true, so scrolling behaves as in LinearLayoutManager until this is cleared.
     */
    var isScrollingEnabled: Boolean = true

    override fun canScrollHorizontally(): Boolean {
        return isScrollingEnabled && super.canScrollHorizontally()
    }

    override fun canScrollVertically(): Boolean {
        return isScrollingEnabled && super.canScrollVertically()
    }
}
