/*
 * Turns one repository sliding selection bar model into flows for a view: label models whose
 * selection follows one centered position, the repository's single selected index, scroll
 * percentage and enabled state. The init block reads the model once, links each child's onSelect
 * to its label model and centers the bar on the first single selected index. After that, drags
 * clear and set the centered position.
 */
package com.facebook.portal.ui.viewmodel

import androidx.annotation.DimenRes
import com.facebook.portal.ui.model.repository.PortalElementNotFoundException
import com.facebook.portal.ui.model.repository.PortalElementRepository
import com.facebook.portal.ui.model.repository.PortalSlidingElementModel
import com.facebook.portal.ui.model.repository.PortalSlidingElementSelectionBarModel
import com.facebook.portal.ui.model.useraction.UserAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/** View model for [com.facebook.portal.ui.view.PortalSlidingElementSelectionBar] */
class PortalSlidingElementSelectionBarViewModel
internal constructor(
    val id: String,
    private val repository: PortalElementRepository,
    private val lifecycleScope: CoroutineScope,
) : PortalElementViewModel {

  // With replay 1 and DROP_OLDEST, tryEmit never fails, and a new collector gets only the latest
  // percentage.
  private val scrollPercentageMutable: MutableSharedFlow<Float> =
      MutableSharedFlow(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
  val scrollPercentage: Flow<Float> = scrollPercentageMutable

  val selectedPosition: Flow<Int>
  val labelElements: List<PortalSlidingElementModel>
  // Null means no item is centered, as during a drag, so every label's isSelected flow emits
  // false.
  private val centeredItemPosition = MutableStateFlow<Int?>(null)
  @DimenRes val widthResId: Int
  val isEnabled: Flow<Boolean>

  init {
    val elementModel =
        try {
          // If the id maps to another model type, the cast throws ClassCastException; a missing
          // element becomes an IllegalStateException through error.
          repository.elementModel(id) as PortalSlidingElementSelectionBarModel
        } catch (ex: PortalElementNotFoundException) {
          error("Unexpected \"element not found\" exception: $ex")
        }

    widthResId = elementModel.widthResId
    labelElements =
        elementModel.elements.mapIndexed { index, childElement ->
          PortalSlidingElementModel(
                  icon = childElement.icon,
                  label = childElement.label,
                  isSelected = centeredItemPosition.map { it == index }.distinctUntilChanged(),
              )
              .also {
                // Collected in lifecycleScope for as long as the scope lives, so the label's
                // onSelectSync always holds the child's latest distinct callback.
                childElement.onSelect
                    .distinctUntilChanged()
                    .onEach { onSelect -> it.onSelectSync = onSelect }
                    .launchIn(lifecycleScope)
              }
        }

    // Emits the selected index only while at most one element is selected.
    selectedPosition =
        elementModel.elements
            .map(PortalSlidingElementModel::isSelected)
            .toTypedArray()
            .let { isSelectedArray ->
              combine(*isSelectedArray) { isSelectedArr ->
                    val numIsSelected = isSelectedArr.count { it }
                    // Example: [false, true, false] gives index 1; [true, true, false] counts 2
                    // and yields null, which is filtered out; all false also yields null.
                    val uniqueSelectedIndex = isSelectedArr.indexOfFirst { it }.takeIf { it != -1 }
                    uniqueSelectedIndex.takeIf { numIsSelected < 2 }
                  }
                  .filterNotNull()
            }

    // Centers the first known selected position once.
    lifecycleScope.launch {
      // Returning true ends collection after the first index, so later repository selections never
      // re-center the bar. Only drags move it after that. If the flows end with no single selected
      // item, the bar is not centered.
      selectedPosition.firstOrNull {
        centeredItemPosition.value = it
        true
      }
    }
    isEnabled = elementModel.isEnabled
  }

  fun onUserAction(userAction: UserAction) {
    repository.onUserAction(userAction)
  }

  fun setScrollPercentage(percentage: Float) {
    scrollPercentageMutable.tryEmit(percentage)
  }

  fun onDragStart() {
    // Clearing the position deselects every label while the user drags.
    centeredItemPosition.value = null
  }

  fun onDragStop(centeredItemPosition: Int) {
    // The index the view reports becomes the only selected label.
    this.centeredItemPosition.value = centeredItemPosition
  }
}
