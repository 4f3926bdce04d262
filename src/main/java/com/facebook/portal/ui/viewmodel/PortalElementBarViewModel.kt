/*
 * Builds the view model for a bar element. At construction it reads the element's bar model from
 * the repository and exposes that model's mode, width resource and child elements. The child id
 * flow is wrapped so each emitted id list becomes a list of child view models, built through the
 * shared factory with the same repository and scope.
 */
package com.facebook.portal.ui.viewmodel

import androidx.annotation.DimenRes
import com.facebook.portal.ui.model.repository.PortalElementBarModel
import com.facebook.portal.ui.model.repository.PortalElementNotFoundException
import com.facebook.portal.ui.model.repository.PortalElementRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

data class PortalElementBarViewModel(
    val id: String,
    private val repository: PortalElementRepository,
    private val viewModelFactory: PortalElementViewModelFactory,
    private val lifecycleScope: CoroutineScope
) : PortalElementViewModel {
    // Turns each emitted list of element ids into the matching view models.
    private class ElementsFlow(
        private val source: Flow<List<String>>,
        private val model: PortalElementBarViewModel,
    ) : Flow<List<PortalElementViewModel>> {
        /**
         * Each collect starts a fresh collection of the id flow, so every collector and every
         * emitted list gets newly built child view models.
         */
        override suspend fun collect(collector: FlowCollector<List<PortalElementViewModel>>) {
            source.collect { ids ->
                collector.emit(
                    ids.map {
                        model.viewModelFactory.viewModel(
                            it,
                            model.repository,
                            model.lifecycleScope,
                        )
                    }
                )
            }
        }
    }

    val mode: Flow<String>
    val elements: Flow<List<PortalElementViewModel>>

    @DimenRes
    val widthResId: Int

    init {
        // The cast throws ClassCastException if the id names a model that is not a bar.
        val model = try {
            repository.elementModel(
                id,
            ) as PortalElementBarModel
        } catch (ex: PortalElementNotFoundException) {
            // A missing id is rethrown as IllegalStateException, turning a lookup failure into a
            // broken-invariant error for callers.
            throw IllegalStateException("Unexpected \"element not found\" exception: $ex")
        }
        mode = model.mode
        // Passing this during init works because ElementsFlow reads only constructor properties,
        // which are already set, and only when collected.
        elements = ElementsFlow(model.elementIds, this)
        widthResId = model.widthResId
    }
}
