/*
 * Binds a camera on/off button to the TOGGLE_CAMERA_BUTTON element. It does this by creating a
 * PortalButtonViewModel over PortalCallingRepository and the host's lifecycle scope as soon as the
 * view is constructed.
 */
package com.facebook.portal.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.facebook.portal.ui.model.element.PortalCallingElements
import com.facebook.portal.ui.model.repository.PortalCallingRepository
import com.facebook.portal.ui.viewmodel.PortalButtonViewModel

/**
 * Portal turn on/off camera button during call.  Associates itself to
 * the element [PortalCallingElements.TOGGLE_CAMERA_BUTTON].
 *
 * @see PortalCallingRepository
 * @see PortalButton
 */
class PortalCallingCameraButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  @AttrRes
  defAttrRes: Int = 0,
  @StyleRes
  defStyleRes: Int = 0) : PortalButton(context, attrs, defAttrRes, defStyleRes) {
  init {
    // This runs in init, so it applies to every JvmOverloads constructor, whether the view is
    // built in code or inflated from XML. The context must be a LifecycleOwner or the cast throws
    // ClassCastException.
    setViewModel(
      PortalButtonViewModel(
        PortalCallingElements.TOGGLE_CAMERA_BUTTON,
        PortalCallingRepository.instance(context),
        (context as LifecycleOwner).lifecycleScope
      )
    )
  }
}
