/*
 * Holds one sliding element's optional icon and label, a flow giving its select action, a mutable
 * synchronous action, and a selected-state flow that defaults to false.
 */
package com.facebook.portal.ui.model.repository

import androidx.core.graphics.drawable.IconCompat
import com.facebook.portal.ui.model.useraction.UserAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

data class PortalSlidingElementModel(
    val icon: IconCompat? = null,
    val label: String? = null,
    val onSelect: Flow<UserAction?> = flowOf(null),
    var onSelectSync: UserAction? = null,
    val isSelected: Flow<Boolean> = flowOf(false),
) : PortalElementModel
