/*
 * Maps an element id to its view model. It asks the repository for the element's model class and
 * builds the matching view model type, throwing for any other class. Bars receive this factory so
 * that their children are resolved the same way, and the class and method are open for subclasses
 * to override.
 */
package com.facebook.portal.ui.viewmodel

import com.facebook.portal.ui.model.repository.PortalButtonModel
import com.facebook.portal.ui.model.repository.PortalElementBarModel
import com.facebook.portal.ui.model.repository.PortalElementRepository
import com.facebook.portal.ui.model.repository.PortalSlidingElementSelectionBarModel
import kotlinx.coroutines.CoroutineScope

open class PortalElementViewModelFactory {
    open fun viewModel(
        elementId: String,
        repository: PortalElementRepository,
        lifecycleScope: CoroutineScope,
    ) : PortalElementViewModel {
        val elementModelClass = repository.elementModelType(elementId)
        // Matching compares KClass values exactly, so a subclass of a listed model falls to else
        // and throws.
        return when (elementModelClass) {
            // Passing this lets nested bars build their children through this same factory
            // instance, including any override of viewModel.
            PortalElementBarModel::class -> PortalElementBarViewModel(
                elementId,
                repository,
                this,
                lifecycleScope,
            )
            PortalButtonModel::class -> PortalButtonViewModel(
                elementId,
                repository,
                lifecycleScope
            )
            PortalSlidingElementSelectionBarModel::class -> PortalSlidingElementSelectionBarViewModel(
                elementId,
                repository,
                lifecycleScope,
            )
            else -> throw IllegalStateException("Unsupported model class: \"${elementModelClass.simpleName}\"!")
        }
    }
}
