/*
 * Adapts sliding element models into label-and-icon item views for the sliding bar.
 * onCreateViewHolder inflates one fixed-width item, styles its label, pads its icon to the
 * selection reticule and wraps them in a holder. Each bind fills the text, icon and click handler,
 * then collects the element's isSelected flow in the shared lifecycle scope to fade the label
 * color. Clicks forward the element's onSelectSync action, if it has one, to the onClick callback
 * given to the adapter.
 */
package com.facebook.portal.ui.view

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.portal.R
import com.facebook.portal.ui.model.repository.PortalSlidingElementModel
import com.facebook.portal.ui.model.useraction.UserAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 *  A specific instance of an adapter that has textView labels. The label color animates between the
 *  unselected and selected colors whenever the element's selection changes.
 */
class PortalSlidingLabelBarAdapter(
    private val lifecycleScope: CoroutineScope,
    private val onClick: (UserAction) -> Unit
) : PortalSlidingElementBarAdapter<View>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlidingElementViewHolder<View> {
        // Inflated with a null parent, so layout params from the XML root are dropped; they are
        // set explicitly below.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.portal_carousel_item, null)
        view.layoutParams = RecyclerView.LayoutParams(
            view.resources.getDimensionPixelSize(R.dimen.portal_sliding_button_width),
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        view.setBackgroundColor(ContextCompat.getColor(view.context, android.R.color.transparent))

        val textView = view.findViewById<TextView>(R.id.portal_button_primary_label).apply {
            setTextAppearance(R.style.PortalButtonTextAppearance)
            inputType = EditorInfo.TYPE_CLASS_TEXT
        }
        val iconView = view.findViewById<ImageView>(R.id.portal_button_icon).apply {
            // Pad the icon so it sits centered inside the selection reticule.
            val sizePx = resources.getDimensionPixelSize(R.dimen.icon_button_xsmall_size)
            val sliderReticuleLength: Int = resources.getDimensionPixelSize(R.dimen.portal_selection_reticule_length)
            val sliderReticuleWidth: Int = resources.getDimensionPixelSize(R.dimen.portal_selection_reticule_width)
            // Example: a 120 px reticule length and a 40 px icon give 40 px of padding on each
            // side; an odd difference loses one pixel to integer division.
            val paddingX: Int = (sliderReticuleLength - sizePx) / 2
            val paddingY: Int = (sliderReticuleWidth - sizePx) / 2
            // Minimum sizes match the reticule, so the padded icon covers the whole reticule even
            // when the drawable is smaller.
            minimumWidth = sliderReticuleLength
            minimumHeight = sliderReticuleWidth
            setPadding(paddingX, paddingY, paddingX, paddingY)
            ImageViewCompat.setImageTintList(this, ContextCompat.getColorStateList(context, R.color.portal_sliding_bar_button_icon_tint_color))
        }
        return SlidingLabelViewHolder(view, textView, iconView, onClick, lifecycleScope)
    }

    /**
     * Keeps the label and icon views found at creation, so bind needs no lookups, along with the
     * current selection collector.
     */
    private class SlidingLabelViewHolder(
        view: View,
        private val textView: TextView,
        private val iconView: ImageView,
        private val onClick: (UserAction) -> Unit,
        private val lifecycleScope: CoroutineScope
    ) : SlidingElementViewHolder<View>(view) {
        /**
         * The running isSelected collector for the bound element; null until the first bind.
         */
        private var selectionJob: Job? = null

        override fun bind(element: PortalSlidingElementModel) {
            textView.text = element.label
            with(ImageViewExt) { iconView.setIconCompat(element.icon) }
            // Elements without an onSelectSync action get a listener that does nothing.
            view.setOnClickListener { element.onSelectSync?.let { onClick(it) } }

            val selectedColor = view.context.resources.getColor(R.color.portal_slider_label_selected, null)
            val unselectedColor = view.context.resources.getColor(R.color.portal_slider_label_unselected, null)
            // distinctUntilChanged skips repeated values, so only real changes animate. The first
            // value seen also animates: a selected element fades from the unselected color on
            // bind. Each bind cancels the previous element's collector and starts one in
            // lifecycleScope.
            selectionJob?.cancel()
            selectionJob = element.isSelected.distinctUntilChanged().onEach { isSelected ->
                val colorFade: ValueAnimator = ValueAnimator.ofObject(
                    ArgbEvaluator(),
                    if (isSelected) unselectedColor else selectedColor,
                    if (isSelected) selectedColor else unselectedColor
                )
                // ArgbEvaluator blends the two colors per channel, so animatedValue is an Int
                // color applied on each frame.
                colorFade.addUpdateListener { animator: ValueAnimator ->
                    textView.setTextColor(animator.animatedValue as Int)
                }
                // Runs with the animator's default duration; the text reaches the target color on
                // the final frame.
                colorFade.start()
            }.launchIn(lifecycleScope)
        }
    }
}
