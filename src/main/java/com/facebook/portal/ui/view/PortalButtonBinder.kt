/*
 * Binds a button view's child views to the flows of a PortalButtonViewModel, launching one
 * collector per property in the caller's coroutine scope so every update stops when that scope is
 * cancelled. bind finds the icon, spacer and two label views by id, then wires icon, background,
 * labels, enabled and selected state, clicks and content description. The primary label goes
 * through bindPrimaryLabel, which follows the view model's visibility flow on non-TV devices and,
 * on TV, shows the label only while the icon is focused. Each bind call launches a fresh set of
 * collectors and replaces click and focus listeners.
 */
package com.facebook.portal.ui.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import com.facebook.portal.R
import com.facebook.portal.ui.view.ContextExt.isTvDevice
import com.facebook.portal.ui.view.ImageViewExt.setIconCompat
import com.facebook.portal.ui.view.ViewExt.PERFORM_ACTION_AFTER_ANIMATING_DOWN
import com.facebook.portal.ui.view.ViewExt.fadeIn
import com.facebook.portal.ui.view.ViewExt.fadeOut
import com.facebook.portal.ui.view.ViewExt.recursively
import com.facebook.portal.ui.view.ViewExt.scaleForFocus
import com.facebook.portal.ui.view.ViewExt.setOnClickListenerWithAnimationIfDeviceIsTv
import com.facebook.portal.ui.viewmodel.PortalButtonViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class PortalButtonBinder(
    private val viewModel: PortalButtonViewModel,
) {
    fun bind(view: View, lifecycleScope: CoroutineScope) {
        (view as? ViewGroup)?.clipChildren = false
        (view as? ViewGroup)?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        view.tag = viewModel.id
        val iconView = view.findViewById<ImageView>(R.id.portal_button_icon)
        val iconSpaceView = view.findViewById<Space>(R.id.portal_button_label_space)
        val labelView = view.findViewById<TextView>(R.id.portal_button_primary_label)
        val subLabelView = view.findViewById<TextView>(R.id.portal_button_secondary_label)
        // Start hidden so the secondary label appears only after secondaryLabel emits a non-null
        // value.
        subLabelView?.visibility = View.GONE
        viewModel.icon.onEach { icon ->
            iconView.setIconCompat(icon)
        }.launchIn(lifecycleScope)
        // A null background leaves whatever background the icon already has.
        viewModel.iconBackground.onEach { background ->
            background?.let {
                iconView?.setBackgroundResource(it)
            }
        }.launchIn(lifecycleScope)
        val context = view.context
        bindPrimaryLabel(context, labelView, iconView, lifecycleScope)
        viewModel.secondaryLabel.onEach { subLabel ->
            subLabelView?.text = subLabel
            subLabelView?.visibility = subLabel?.let { View.VISIBLE } ?: View.GONE
        }.launchIn(lifecycleScope)
        // The spacer is hidden only when both labels are null, e.g. primary "Call" with secondary
        // null gives false, so it stays visible; distinctUntilChanged skips label changes that
        // don't flip the result.
        viewModel.secondaryLabel.combine(viewModel.primaryLabel) { secLabel, prLabel ->
            secLabel == null && prLabel == null
        }.distinctUntilChanged().onEach { hide ->
            iconSpaceView?.visibility = if (hide) View.GONE else View.VISIBLE
        }.launchIn(lifecycleScope)
        viewModel.isEnabled.onEach { isEnabled ->
            view.recursively { it.isEnabled = isEnabled }
        }.launchIn(lifecycleScope)
        viewModel.isSelected.onEach { isSelected ->
            view.recursively { it.isSelected = isSelected }
        }.launchIn(lifecycleScope)
        // Each emission replaces the listeners on both icon and root, and a null action leaves
        // them in place but sends nothing.
        viewModel.onClick.onEach { userAction ->
            fun sendAction() {
                userAction?.let {
                    viewModel.onUserAction(it)
                }
            }
            iconView?.setOnClickListenerWithAnimationIfDeviceIsTv(null, PERFORM_ACTION_AFTER_ANIMATING_DOWN) {
                sendAction()
            }
            view.setOnClickListenerWithAnimationIfDeviceIsTv(iconView, PERFORM_ACTION_AFTER_ANIMATING_DOWN) {
                sendAction()
            }
        }.launchIn(lifecycleScope)
        viewModel.contentDescription.onEach { contentDescription ->
            view.contentDescription = contentDescription
            iconView?.contentDescription = contentDescription
        }.launchIn(lifecycleScope)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun bindPrimaryLabel(context: Context, labelView: TextView?, iconView: View?, lifecycleScope: CoroutineScope) {
        val isTv = context.isTvDevice()
        if (!isTv) {
            viewModel.primaryLabel.onEach { labelView?.text = it }.launchIn(lifecycleScope)
            viewModel.primaryLabelVisible.onEach { visible ->
                if (visible) {
                    labelView?.fadeIn()
                } else {
                    // INVISIBLE keeps the label's layout space, so surrounding views don't shift
                    // while it fades.
                    labelView?.fadeOut(View.INVISIBLE)
                }
            }.launchIn(lifecycleScope)
        } else {
            // On TV the primary label is only shown while the icon has focus.
            labelView?.let { label ->
                val hasFocus: Flow<Boolean> = iconView?.let { iconView ->
                    callbackFlow {
                        // The initial false lets combine emit once primaryLabel has a value,
                        // before any focus change, so the label starts hidden.
                        trySend(false)
                        iconView.setOnFocusChangeListener { v, hasFocus ->
                            v.scaleForFocus(hasFocus)
                            // The focus callback runs outside any coroutine, so the value is
                            // pushed with trySendBlocking.
                            trySendBlocking(hasFocus)
                        }
                        // When the collecting scope is cancelled the focus listener is removed,
                        // releasing the icon view.
                        awaitClose { iconView.setOnFocusChangeListener(null) }
                    }
                } ?: flowOf(true)
                hasFocus.combine(viewModel.primaryLabel) { focused, labelText ->
                    label.text = labelText
                    // The label shows only when focused and text is non-null; a focused icon with
                    // null text still hides it.
                    if (focused && labelText != null) {
                        // Checking visibility first keeps a repeated emission, such as a text
                        // change while already shown, from restarting the fade.
                        if (label.visibility != View.VISIBLE) {
                            label.fadeIn()
                        }
                    } else {
                        if (label.visibility != View.INVISIBLE) {
                            label.fadeOut(View.INVISIBLE)
                        }
                    }
                }.launchIn(lifecycleScope)
            }
        }
    }
}
