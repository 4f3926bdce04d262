/*
 * Builds the calling control bar, which binds itself during construction to a
 * PortalElementBarViewModel keyed by PortalCallingElementBar.ID and backed by
 * PortalCallingRepository. Its child views come from a DefaultPortalElementViewFactory given the
 * bar's own attrs and defAttrRes.
 */
package com.facebook.portal.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.facebook.portal.ui.model.element.PortalCallingElementBar
import com.facebook.portal.ui.model.repository.PortalCallingRepository
import com.facebook.portal.ui.viewmodel.PortalElementBarViewModel
import com.facebook.portal.ui.viewmodel.PortalElementViewModelFactory

/**
 * Calling control bar.  Shows mute buttons, hangup button, etc.
 */
class PortalCallingBar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  @AttrRes
  defAttrRes: Int = 0) : PortalElementBar(context, attrs, defAttrRes) {
  init {
    // The context must be a LifecycleOwner, or the cast throws ClassCastException during
    // construction. Its lifecycleScope bounds the view model's coroutine work, which is cancelled
    // when the owner is destroyed.
    setViewModel(
      PortalElementBarViewModel(
        PortalCallingElementBar.ID,
        PortalCallingRepository.instance(context),
        PortalElementViewModelFactory(),
        (context as LifecycleOwner).lifecycleScope
      ),
      DefaultPortalElementViewFactory(
        context, attrs, defAttrRes
      ))
  }
}
