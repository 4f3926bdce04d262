package com.facebook.portal.ui.view

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import com.facebook.portal.ui.viewmodel.PortalSlidingElementSelectionBarViewModel
import kotlinx.coroutines.CoroutineScope

/**
 *  A binder for a PortalSlidingElementBar in a ViewModel-kept layout.
 *  Boilerplate code like linking to a viewModel and setting up the
 *  layout manager is here, but variations in adapters are done by
 *  extending this class.
 */
abstract class PortalSlidingElementBarBinder(
    private val viewModel: PortalSlidingElementSelectionBarViewModel
) {
    /**
     * Both stay uninitialized until the first global layout pass runs; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var layoutManager: LinearLayoutManager
    protected lateinit var snapHelper: LinearSnapHelper

    open fun bind(view: PortalSlidingElementBar, lifecycleScope: CoroutineScope) {
        // The adapter, layout manager and snap helper are attached once, after the first layout pass.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed before anything else, so the setup below runs only once
                // and later layout passes do not create a new adapter.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val adapter: PortalSlidingElementBarAdapter<*> = createAdapterWithElements(viewModel, lifecycleScope)
                snapHelper = LinearSnapHelper()

                view.setAdapter(adapter)
                layoutManager = PortalSlidingElementBarLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
                view.setLayoutManager(layoutManager)
                snapHelper.attachToRecyclerView(view)

                // Subclasses run here after the adapter, layout manager and snap helper are
                // attached, so they can use all three.
                onGlobalLayout(view, lifecycleScope)
            }
        })
    }

    abstract fun createAdapterWithElements(
        viewModel: PortalSlidingElementSelectionBarViewModel,
        lifecycleScope: CoroutineScope
    ): PortalSlidingElementBarAdapter<*>

    /**
     * By default this does nothing.
     */
    open fun onGlobalLayout(view: PortalSlidingElementBar, lifecycleScope: CoroutineScope) {
        return
    }
}
