/*
 * A RecyclerView that shows a sliding selection bar view model. It hands binding to a binder that
 * is created on first attach. That binder is bound to the fragment view's lifecycle scope, or to
 * the context's scope if no fragment holds the view. Padding is left unclipped, and the padding
 * offsets widen the drawn area to match.
 */
package com.facebook.portal.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.facebook.portal.ui.viewmodel.PortalSlidingElementSelectionBarViewModel
import kotlinx.coroutines.CoroutineScope

class PortalSlidingElementBar
@JvmOverloads
constructor(
  private val viewModel: PortalSlidingElementSelectionBarViewModel,
  context: Context,
  attrs: AttributeSet? = null,
  @AttrRes defAttrRes: Int = 0,
) : RecyclerView(context, attrs, defAttrRes) {

  private val binder: PortalSlidingElementBarBinder by
    lazy(LazyThreadSafetyMode.NONE) { PortalSlidingLabelBarBinder(viewModel) }

  // Clips to the outline, lets items scroll into the padding, and lets onDraw run.
  init {
    setClipToOutline(true)
    clipToPadding = false
    setWillNotDraw(false)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    binder.bind(this, findLifecycleScope())
  }
  override fun isPaddingOffsetRequired(): Boolean {
    return !clipToPadding
  }
  // With unclipped padding, the left and top offsets are negative and the right and bottom offsets
  // positive; for example, paddingLeft 16 gives -16, which pushes each edge outward by its
  // padding.
  override fun getLeftPaddingOffset(): Int {
    return if (clipToPadding) 0 else -paddingLeft
  }
  override fun getTopPaddingOffset(): Int {
    return if (clipToPadding) 0 else -paddingTop
  }
  override fun getRightPaddingOffset(): Int {
    return if (clipToPadding) 0 else paddingRight
  }
  override fun getBottomPaddingOffset(): Int {
    return if (clipToPadding) 0 else paddingBottom
  }

  private fun findLifecycleScope(): CoroutineScope =
    try {
      findFragment<Fragment>().viewLifecycleOwner.lifecycleScope
    } catch (ex: IllegalStateException) {
      (context as LifecycleOwner).lifecycleScope
    }
}
