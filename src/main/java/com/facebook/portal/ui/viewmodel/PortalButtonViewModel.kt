package com.facebook.portal.ui.viewmodel

import androidx.annotation.VisibleForTesting
import androidx.core.graphics.drawable.IconCompat
import com.facebook.portal.ui.model.repository.PortalButtonModel
import com.facebook.portal.ui.model.repository.PortalElementNotFoundException
import com.facebook.portal.ui.model.repository.PortalElementRepository
import com.facebook.portal.ui.model.useraction.UserAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch

/** View model for a button element. */
data class PortalButtonViewModel(
    val id: String,
    private val repository: PortalElementRepository,
    private val lifecycleScope: CoroutineScope,
) : PortalElementViewModel {
  /**
   * These body properties are outside the data-class equals, hashCode and copy, which use only the
   * constructor values; copy() reruns init and starts new collectors.
   */
  val icon: Flow<IconCompat?>
  val iconBackground: Flow<Int>
  val primaryLabel: Flow<String?>
  internal val primaryLabelVisibleMutable =
      // Make sure new subscribers get the latest value
      MutableSharedFlow<Boolean>(
          replay = 1,
          // Make sure the flow will not suspend
          onBufferOverflow = BufferOverflow.DROP_OLDEST)
  val primaryLabelVisible: Flow<Boolean>
  val secondaryLabel: Flow<String?>
  val isEnabled: Flow<Boolean>
  val isSelected: Flow<Boolean>
  val onClick: Flow<UserAction?>
  val contentDescription: Flow<String?>
  val isRedesignEnabled: Boolean

  private var primaryLabelRemovalJob: Job? = null

  companion object {
    @VisibleForTesting const val PRIMARY_LABEL_REMOVAL_DELAY_MS: Long = 1000L
  }

  init {
    // A missing element becomes an IllegalStateException, and a model of another type fails the
    // cast, so construction fails either way.
    val model =
        try {
          repository.elementModel(id) as PortalButtonModel
        } catch (ex: PortalElementNotFoundException) {
          throw IllegalStateException("Unexpected \"element not found\" exception: $ex")
        }

    icon = model.icon
    iconBackground = model.iconBackgroundDrawable
    primaryLabel = model.primaryLabel.map { it.text }
    // The primary label visibility can be overridden by the component if it's ephemeral
    primaryLabelVisible = primaryLabelVisibleMutable
    secondaryLabel = model.secondaryLabel
    isEnabled = model.isEnabled
    isSelected = model.isSelected
    onClick = model.onClick
    contentDescription = model.contentDescription
    isRedesignEnabled = model.isRedesignEnabled

    // distinctUntilChanged compares whole label values, so an ephemeral label sent again unchanged
    // does not flash again; drop(1) keeps the initial label from flashing.
    model.primaryLabel
        .distinctUntilChanged()
        // Ignore the first element, it will be handled by the below block
        .drop(1)
        // if the primary label is ephemeral, temporarily show it and then remove it
        .onEach { (_, ephemeral) ->
          if (ephemeral) {
            // Attention requested for ephemeral label. We show it for 1000ms and then hide it.
            primaryLabelRemovalJob?.cancel()
            primaryLabelVisibleMutable.tryEmit(true)
            // The previous timer is cancelled first, so each new ephemeral label restarts the 1000
            // ms window and an older timer cannot hide it early.
            primaryLabelRemovalJob =
                lifecycleScope.launch {
                  delay(PRIMARY_LABEL_REMOVAL_DELAY_MS)
                  // With replay 1 and DROP_OLDEST, tryEmit replaces the stored value instead of
                  // suspending, so it never fails.
                  primaryLabelVisibleMutable.tryEmit(false)
                }
          }
        }
        .launchIn(lifecycleScope)
    // Show non-ephemeral labels, including the first element
    model.primaryLabel
        .distinctUntilChanged()
        .onEach {
          // Show the primary label if it's not ephemeral
          if (!it.ephemeral) {
            // A lasting label stays: a pending ephemeral removal must not hide it.
            primaryLabelRemovalJob?.cancel()
            // Ephemeral labels never emit here, so if the first label is ephemeral,
            // primaryLabelVisible has no value until a later emission.
            primaryLabelVisibleMutable.tryEmit(true)
          }
        }
        .launchIn(lifecycleScope)
  }

  fun onImpression() {
    repository.onElementImpression(id)
  }

  fun onUserAction(action: UserAction) {
    repository.onUserAction(action)
  }
}
