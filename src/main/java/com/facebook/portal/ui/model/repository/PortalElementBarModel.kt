/*
 * Describes an element bar by flows of its mode and element ID list, plus a width that defaults to
 * WRAP_CONTENT.
 */
package com.facebook.portal.ui.model.repository

import android.view.ViewGroup
import androidx.annotation.DimenRes
import kotlinx.coroutines.flow.Flow

data class PortalElementBarModel(
    val mode: Flow<String>,
    val elementIds: Flow<List<String>>,
    @DimenRes val widthResId: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
) : PortalElementModel
