/*
 * Lays out a view model's child elements in a LinearLayout, using a factory chain that turns
 * nested bar view models into further bars. setViewModel must run before the view is attached,
 * because attaching creates the binder once from viewModel and the wrapped factory. The binder is
 * then bound to the lifecycle scope of the enclosing fragment's view, or of the context when no
 * fragment holds the view. The private factory builds bar view models itself, picking a TV button
 * bar for the center bar when the ContextExt TV check passes, and hands every other view model to
 * the caller's factory.
 */
package com.facebook.portal.ui.view

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.facebook.portal.ui.model.element.PortalUiElements
import com.facebook.portal.ui.viewmodel.PortalElementBarViewModel
import com.facebook.portal.ui.viewmodel.PortalElementViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * A simple linear layout that renders its children based on [PortalElementViewModel].
 */
open class PortalElementBar : LinearLayout {

  /**
   * Kept from construction so that nested bars built by the factory get the same attributes and
   * styles.
   */
  private var attrs: AttributeSet? = null
  @AttrRes private var defAttrRes: Int = 0
  @StyleRes private var defStyleRes: Int = 0

  protected lateinit var viewModel: PortalElementBarViewModel
  protected lateinit var elementFactory: PortalElementViewFactory
  /**
   * Created on first access, so touching it before setViewModel fails on the unset lateinit
   * fields; once created it keeps the first view model and factory.
   */
  private val binder by
    lazy(LazyThreadSafetyMode.NONE) { PortalElementBarBinder(viewModel, elementFactory) }

  @JvmOverloads
  constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defAttrRes: Int = 0,
  ) : super(context, attrs, defAttrRes) {
    init(attrs, defAttrRes)
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  constructor(
    context: Context,
    attrs: AttributeSet?,
    @AttrRes defAttrRes: Int,
    @StyleRes defStyleRes: Int,
  ) : super(context, attrs, defAttrRes, defStyleRes) {
    init(attrs, defAttrRes, defStyleRes)
  }

  private fun init(attrs: AttributeSet?, @AttrRes defAttrRes: Int, @StyleRes defStyleRes: Int = 0) {
    this.attrs = attrs
    this.defAttrRes = defAttrRes
    this.defStyleRes = defStyleRes
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Each attach calls bind again, and the binder cancels its earlier collection first.
    binder.bind(this, findLifecycleScope())
  }

  open fun setViewModel(
    viewModel: PortalElementBarViewModel,
    elementFactory: PortalElementViewFactory,
  ) {
    this.viewModel = viewModel
    // Wraps the given factory so nested bar view models are built here with this bar's attributes.
    this.elementFactory =
      PortalElementBarElementViewFactory(
        elementFactory,
        context,
        attrs,
        defAttrRes,
        defStyleRes,
      )
  }

  private fun findLifecycleScope(): CoroutineScope =
    try {
      // findFragment throws IllegalStateException when no fragment holds this view, and the
      // fallback then needs the context to be a LifecycleOwner.
      findFragment<Fragment>().viewLifecycleOwner.lifecycleScope
    } catch (ex: IllegalStateException) {
      (context as LifecycleOwner).lifecycleScope
    }

  private class PortalElementBarElementViewFactory(
    private val parentViewFactory: PortalElementViewFactory,
    private val context: Context,
    private val attrs: AttributeSet?,
    @AttrRes private val defAttrRes: Int,
    @StyleRes private val defStyleRes: Int,
  ) : PortalElementViewFactory {

    override fun view(viewModel: PortalElementViewModel): View {
      return when {
        viewModel is PortalElementBarViewModel -> {
          // TV integration for the central element bar
          if (with(ContextExt) { context.isTvDevice() } && viewModel.id == PortalUiElements.CENTER_ELEMENT_BAR) {
            val portalTvButtonBar = PortalTvButtonBar(context, attrs, defAttrRes, defStyleRes)
            // Passing this factory lets the new bar build its own nested bars the same way.
            portalTvButtonBar.setViewModel(viewModel, this)
            portalTvButtonBar
          } else {
            val portalElementBar = PortalElementBar(context, attrs, defAttrRes, defStyleRes)
            portalElementBar.setViewModel(viewModel, this)
            portalElementBar
          }
        }
        else -> parentViewFactory.view(viewModel)
      }
    }
  }
}
