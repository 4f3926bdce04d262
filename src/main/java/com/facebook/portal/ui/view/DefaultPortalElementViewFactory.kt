/*
 * Builds the concrete Android view for an element view-model, choosing the view class by the
 * view-model's runtime type. Each view gets the factory's context, attribute set and default
 * attribute resource. The bar also receives this factory with its view-model. Buttons may first
 * get a themed context, depending on the redesign flag and TV mode.
 */
package com.facebook.portal.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View

import com.facebook.portal.R
import com.facebook.portal.ui.model.repository.PortalElementNotFoundException
import com.facebook.portal.ui.view.ContextExt.isTvDevice
import com.facebook.portal.ui.viewmodel.PortalButtonViewModel
import com.facebook.portal.ui.viewmodel.PortalElementBarViewModel
import com.facebook.portal.ui.viewmodel.PortalElementViewModel
import com.facebook.portal.ui.viewmodel.PortalSlidingElementSelectionBarViewModel

class DefaultPortalElementViewFactory(
    private val context: Context,
    private val attrs: AttributeSet?,
    private val defAttrRes: Int,
    private val defStyleRes: Int = 0,
) : PortalElementViewFactory {

  /**
   * Besides the declared exception, an unrecognised view-model type ends in error(), which throws
   * IllegalStateException.
   */
  @Throws(PortalElementNotFoundException::class)
  override fun view(viewModel: PortalElementViewModel): View =
      when (viewModel) {
        is PortalElementBarViewModel ->
            PortalElementBar(context, attrs, defAttrRes, defStyleRes).apply {
              setViewModel(viewModel, this@DefaultPortalElementViewFactory)
            }
        is PortalSlidingElementSelectionBarViewModel ->
            PortalSlidingElementSelectionBar(viewModel, context, attrs, defAttrRes)
        is PortalButtonViewModel -> {
          // Redesigned buttons get their own theme, with a TV variant
          val buttonContext: Context =
              if (context.isTvDevice() && viewModel.isRedesignEnabled) {
                // The TV check comes first, so a redesigned button on a TV gets the TV style; a
                // button without the redesign keeps the factory context on any device.
                ContextThemeWrapper(context, R.style.PortalRedesignButtonTv)
              } else if (viewModel.isRedesignEnabled) {
                ContextThemeWrapper(context, R.style.PortalRedesignButton)
              } else {
                context
              }
          PortalButton(buttonContext, attrs, defAttrRes, defStyleRes).apply {
            setViewModel(viewModel)
          }
        }
        else -> error("Unsupported view-model type \"${viewModel::class.java.name}\"!")
      }
}
