/*
 * Builds the view that renders a given element view model.
 */
package com.facebook.portal.ui.view

import android.view.View
import com.facebook.portal.ui.viewmodel.PortalElementViewModel

interface PortalElementViewFactory {
  fun view(viewModel: PortalElementViewModel): View
}
