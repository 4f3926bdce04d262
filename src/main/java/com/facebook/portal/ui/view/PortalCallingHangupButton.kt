/*
 * Binds an end-call button to the END_CALL_BUTTON element. It does this by creating a
 * PortalButtonViewModel over PortalCallingRepository and the host's lifecycle scope during
 * construction.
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
 * Portal End Call Button during a call.  Associates itself to the element
 * [PortalCallingElements.END_CALL_BUTTON].
 *
 * @see PortalButton
 */
class PortalCallingHangupButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  @AttrRes
  defAttrRes: Int = 0,
  @StyleRes
  defStyleRes: Int = 0) : PortalButton(context, attrs, defAttrRes, defStyleRes) {
  init {
    // Set from init for every constructor path. A context that is not a LifecycleOwner makes the
    // cast throw ClassCastException, and the lifecycleScope cancels the view model's coroutines
    // when the owner is destroyed.
    setViewModel(
      PortalButtonViewModel(
        PortalCallingElements.END_CALL_BUTTON,
        PortalCallingRepository.instance(context),
        (context as LifecycleOwner).lifecycleScope
      )
    )
  }
}
