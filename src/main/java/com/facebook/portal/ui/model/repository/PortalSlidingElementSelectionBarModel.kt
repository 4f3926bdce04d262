/*
 * Groups sliding elements into a bar with an enabled flow; the width resource id defaults to -1.
 */
package com.facebook.portal.ui.model.repository

import androidx.annotation.DimenRes
import kotlinx.coroutines.flow.Flow

data class PortalSlidingElementSelectionBarModel(
    val elements: List<PortalSlidingElementModel>,
    @DimenRes val widthResId: Int = -1,
    val isEnabled: Flow<Boolean>,
) : PortalElementModel
