/*
 * Checks PortalSlidingElementSelectionBar, a horizontal RecyclerView of labelled items. It starts
 * with the selected item centred, and after a drag it settles on an item and sends that item's
 * onSelect action. A reused item is coloured by the element it now shows, and a bar with no
 * selected item starts without error. settle() advances two seconds of main looper time so that
 * scrolling and flows finish, and centred() reports which item ended up in the middle.
 */
package com.facebook.portal.ui.view

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.portal.R
import com.facebook.portal.ui.model.repository.PortalSlidingElementModel
import com.facebook.portal.ui.model.repository.PortalSlidingElementSelectionBarModel
import com.facebook.portal.ui.viewmodel.PortalElementViewModelFactory
import com.facebook.portal.ui.viewmodel.PortalSlidingElementSelectionBarViewModel
import java.time.Duration
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SlidingSelectionBarTest {
  private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

  /** Position of the item whose centre is nearest the bar's centre. */
  private fun centred(bar: RecyclerView): Int {
    // For example, on a 1000 px bar the centre is 500, so a child spanning 400 to 600 wins; on a
    // tie minByOrNull keeps the first child, and the !! fails if no child is laid out.
    val centre = bar.width / 2
    val child = (0 until bar.childCount).map { bar.getChildAt(it) }
        .minByOrNull { Math.abs((it.left + it.right) / 2 - centre) }!!
    return bar.getChildAdapterPosition(child)
  }

  /**
   * The time argument is added to the current uptime as the event time, so later steps of a
   * gesture carry later times.
   */
  private fun touch(bar: RecyclerView, action: Int, x: Float, time: Long) {
    val start = SystemClock.uptimeMillis()
    bar.dispatchTouchEvent(MotionEvent.obtain(start, start + time, action, x, bar.height / 2f, 0))
  }

  @Test
  fun barCentresTheSelectedItemAndADragSendsTheSettledItemsAction() {
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val labels = listOf("A", "B", "C", "D", "E")
    val repository = TestRepository(mapOf("modes" to PortalSlidingElementSelectionBarModel(
        elements = labels.map { PortalSlidingElementModel(label = it, onSelect = flowOf(Action(it)), isSelected = flowOf(it == "B")) },
        isEnabled = flowOf(true))))
    val view = DefaultPortalElementViewFactory(activity, null, 0).view(
        PortalElementViewModelFactory().viewModel("modes", repository, activity.lifecycleScope))
    activity.setContentView(view)
    settle()

    val bar = (view as PortalSlidingElementSelectionBar).getChildAt(0) as RecyclerView
    assertEquals(5, bar.adapter!!.itemCount)
    assertEquals(LinearLayoutManager.HORIZONTAL, (bar.layoutManager as LinearLayoutManager).orientation)
    // The model marks B selected, so position 1 is centred before any touch; the actions sent
    // while settling are then cleared so that only the drag's actions count.
    assertEquals(1, centred(bar))
    repository.actions.clear()

    val x = bar.width / 2f
    touch(bar, MotionEvent.ACTION_DOWN, x, 0)
    // Ten moves of 20 px, 50 ms apart, drag left by 200 px in total, which scrolls the items
    // toward higher positions.
    for (step in 1..10) {
      touch(bar, MotionEvent.ACTION_MOVE, x - step * 20, step * 50L)
    }
    touch(bar, MotionEvent.ACTION_UP, x - 200, 600)
    settle()

    val settled = centred(bar)
    // each time the bar comes to rest it sends the action of the item it rests on
    assertEquals(setOf(Action(labels[settled])), repository.actions.toSet())
    // A leftward drag must leave the bar resting past B, on a later item.
    assertEquals(true, settled > 1)
  }

  @Test
  fun reboundLabelFollowsOnlyItsNewElementsSelection() {
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val repository = TestRepository(mapOf("modes" to PortalSlidingElementSelectionBarModel(
        elements = listOf("A", "B", "C").map { PortalSlidingElementModel(label = it, isSelected = flowOf(it == "B")) },
        isEnabled = flowOf(true))))
    val viewModel = PortalElementViewModelFactory().viewModel("modes", repository, activity.lifecycleScope)
    val view = DefaultPortalElementViewFactory(activity, null, 0).view(viewModel)
    activity.setContentView(view)
    settle()

    val bar = (view as PortalSlidingElementSelectionBar).getChildAt(0) as RecyclerView
    val holder = bar.findViewHolderForAdapterPosition(0)!!
    // the holder of A is reused for C, as when the bar recycles it, and then A comes to rest centred
    @Suppress("UNCHECKED_CAST")
    (bar.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, 2)
    (viewModel as PortalSlidingElementSelectionBarViewModel).onDragStop(0)
    settle()

    assertEquals(activity.getColor(R.color.portal_slider_label_unselected),
        holder.itemView.findViewById<TextView>(R.id.portal_button_primary_label).currentTextColor)
  }

  @Test
  fun barWithNoSelectedItemStartsWithoutACrash() {
    // Failures in the view model's coroutines land in errors instead of crashing, and Unconfined
    // starts those coroutines at once, so the check below can see them.
    val errors = mutableListOf<Throwable>()
    val repository = TestRepository(mapOf("modes" to PortalSlidingElementSelectionBarModel(
        elements = listOf("A", "B").map { PortalSlidingElementModel(label = it) }, isEnabled = flowOf(true))))
    // Only the view model is built, and no isSelected flow is passed for either element.
    PortalElementViewModelFactory().viewModel("modes", repository,
        CoroutineScope(Dispatchers.Unconfined + CoroutineExceptionHandler { _, e -> errors.add(e) }))
    assertEquals(emptyList<Throwable>(), errors)
  }
}
