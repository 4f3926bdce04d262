/*
 * A LinearLayout that inflates a button layout chosen by a styleable attribute, and sizes the
 * inner button and icon from further attributes when one of two known layouts is used. Once
 * attached to a window, it binds itself to its view-model with a coroutine scope. setViewModel
 * must run before attachment, because onAttachedToWindow reads the lateinit view-model. The scope
 * comes from the enclosing fragment's view lifecycle, or else from a LifecycleOwner found in the
 * context chain.
 */
package com.facebook.portal.ui.view

import android.annotation.TargetApi
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.facebook.portal.R
import com.facebook.portal.ui.viewmodel.PortalButtonViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * A button (run-time) view connected to [PortalButtonViewModel].
 */
open class PortalButton : LinearLayout {
  /**
   * Reading this before setViewModel throws UninitializedPropertyAccessException, which is what
   * attaching an unconfigured button would do.
   */
  private lateinit var viewModel: PortalButtonViewModel

  constructor(context: Context) : this(context, null)

  constructor(
      context: Context,
      attrs: AttributeSet?,
  ) : this(context, attrs, 0)

  /**
   * Passes 0 as defStyleRes, so values come only from attrs and the theme attribute.
   */
  constructor(
      context: Context,
      attrs: AttributeSet?,
      @AttrRes defAttrRes: Int
  ) : super(context, attrs, defAttrRes) {
    init(attrs, defAttrRes, 0)
  }

  /**
   * The four-argument super constructor exists only from API 21, hence the TargetApi marker.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  constructor(
      context: Context,
      attrs: AttributeSet?,
      @AttrRes defAttrRes: Int,
      @StyleRes defStyleRes: Int,
  ) : super(context, attrs, defAttrRes, defStyleRes) {
    init(attrs, defAttrRes, defStyleRes)
  }

  private fun init(attrs: AttributeSet?, @AttrRes defAttrRes: Int, @StyleRes defStyleRes: Int) {
    // Kept when the layout attribute is unset.
    var layoutResId: Int = R.layout.portal_button

    context.obtainStyledAttributes(attrs, R.styleable.PortalButton, defAttrRes, defStyleRes).run {
      layoutResId = getResourceId(R.styleable.PortalButton_portalButtonLayout, layoutResId)
      // Recycled before inflating; the same attributes are obtained again below only when the
      // sizing branch runs.
      recycle()
    }

    // Inflates with this view as root, so the layout's views become children of this LinearLayout.
    inflate(context, layoutResId, this)

    // Only these two layouts are sized here, since the lookups below require views with ids
    // portal_button and portal_button_icon and throw when either is missing.
    if (layoutResId == R.layout.portal_button || layoutResId == R.layout.portal_redesign_button) {
      val obtainedStyledAttributes =
          context.obtainStyledAttributes(attrs, R.styleable.PortalButton, defAttrRes, defStyleRes)
      val button = ViewCompat.requireViewById<View>(this, R.id.portal_button)
      // Falls back to WRAP_CONTENT (-2) when unset, leaving the button as wide as its content.
      val buttonWidth =
          obtainedStyledAttributes.getDimensionPixelSize(
              R.styleable.PortalButton_portalButtonWidth,
              ViewGroup.LayoutParams.WRAP_CONTENT,
          )

      // One value is used for both sides; for example, 16px gives 16px at start and end in either
      // layout direction.
      val buttonMarginHorizontal =
          obtainedStyledAttributes.getDimensionPixelSize(
              R.styleable.PortalButton_portalButtonMarginHorizontal,
              button.resources.getDimensionPixelSize(R.dimen.portal_button_margin_horizontal),
          )

      // These are LinearLayout params, because this class extends LinearLayout; the height is
      // always WRAP_CONTENT.
      val buttonLayoutParams =
          LayoutParams(buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            marginEnd = buttonMarginHorizontal
            marginStart = buttonMarginHorizontal
          }

      button.layoutParams = buttonLayoutParams
      val buttonIcon = ViewCompat.requireViewById<View>(this, R.id.portal_button_icon)
      val imageViewSize =
          obtainedStyledAttributes.getDimensionPixelSize(
              R.styleable.PortalButton_portalButtonIconImageViewSize,
              buttonIcon.resources.getDimensionPixelSize(R.dimen.icon_button_large_size),
          )
      // Set as minimums, so the icon view can still grow larger than this size.
      buttonIcon.minimumWidth = imageViewSize
      buttonIcon.minimumHeight = imageViewSize
      obtainedStyledAttributes
          .getDimensionPixelSize(
              R.styleable.PortalButton_portalButtonIconImageViewPadding,
              buttonIcon.resources.getDimensionPixelSize(R.dimen.portal_button_icon_image_view_padding),
          )
          .let {
            // The same padding is applied on all four sides.
            buttonIcon.setPadding(it, it, it, it)
          }
      obtainedStyledAttributes.recycle()
    }
  }

  /** Set underlying viewModel */
  fun setViewModel(viewModel: PortalButtonViewModel) {
    this.viewModel = viewModel
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    // A new binder is created on each attach, so a detach and reattach binds again.
    PortalButtonBinder(viewModel).bind(this, findLifecycleScope())
  }

  /**
   * Reports this layout to accessibility services as a Button; if qualifiedName is null, the
   * platform's own value is used.
   */
  override fun getAccessibilityClassName(): CharSequence =
      Button::class.qualifiedName ?: super.getAccessibilityClassName()

  private fun findLifecycleScope(): CoroutineScope {
    // The fallback follows baseContext links from this view's context until it finds a
    // LifecycleOwner; the chain stops at the first context that is not a ContextWrapper.
    return try {
      // findFragment throws IllegalStateException outside a fragment. The context must then be a
      // LifecycleOwner, or wrap one (a themed button's context does), or the cast fails.
      findFragment<Fragment>().viewLifecycleOwner.lifecycleScope
    } catch (ex: IllegalStateException) {
      (generateSequence(context) { (it as? ContextWrapper)?.baseContext }.first { it is LifecycleOwner } as LifecycleOwner).lifecycleScope
    }
  }
}
