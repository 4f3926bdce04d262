/*
 * Binds a microphone mute button to the MUTE_MIC_BUTTON element. It does this by creating a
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
 * Portal mute button (microphone mute) during call.  Associates itself to the
 * element [PortalCallingElements.MUTE_MIC_BUTTON].
 *
 * @see PortalButton
 */
class PortalCallingMicrophoneButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  @AttrRes
  defAttrRes: Int = 0,
  @StyleRes
  defStyleRes: Int = 0) : PortalButton(context, attrs, defAttrRes, defStyleRes) {
  init {
    // Set from init for every constructor path, including XML inflation. The context must be a
    // LifecycleOwner or the cast throws ClassCastException, and the scope ties the view model's
    // coroutines to that owner's lifecycle.
    setViewModel(
      PortalButtonViewModel(
        PortalCallingElements.MUTE_MIC_BUTTON,
        PortalCallingRepository.instance(context),
        (context as LifecycleOwner).lifecycleScope
      )
    )
  }
}
