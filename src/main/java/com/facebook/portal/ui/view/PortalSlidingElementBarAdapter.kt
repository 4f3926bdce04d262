/*
 * A base RecyclerView adapter over a list of sliding element models, where subclasses create the
 * holders and each holder binds the model at its position. setElements replaces the list contents
 * without notifying the adapter, so callers trigger the refresh.
 */
package com.facebook.portal.ui.view

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.portal.ui.model.repository.PortalSlidingElementModel

abstract class PortalSlidingElementBarAdapter<V : View> :
  RecyclerView.Adapter<PortalSlidingElementBarAdapter.SlidingElementViewHolder<V>>() {

  /**
   * setElements copies the given items into this list, so later changes to the caller's list are
   * not seen here.
   */
  private val elements: MutableList<PortalSlidingElementModel> = mutableListOf()

  init {
    setHasStableIds(false)
  }

  fun setElements(elements: List<PortalSlidingElementModel>) {
    this.elements.clear()
    this.elements.addAll(elements)
  }

  abstract override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int,
  ): SlidingElementViewHolder<V>

  override fun getItemCount() = elements.size

  override fun onBindViewHolder(holder: SlidingElementViewHolder<V>, position: Int) {
    val element = elements[position]
    holder.bind(element)
  }

  /**
   * Throws IndexOutOfBoundsException for a position outside the current list.
   */
  fun getItemByPosition(position: Int): PortalSlidingElementModel {
    return elements[position]
  }

  abstract class SlidingElementViewHolder<V : View>(val view: V) :
    RecyclerView.ViewHolder(view) {

    abstract fun bind(element: PortalSlidingElementModel)
  }
}
