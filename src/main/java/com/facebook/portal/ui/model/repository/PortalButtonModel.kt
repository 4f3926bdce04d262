package com.facebook.portal.ui.model.repository

import androidx.core.graphics.drawable.IconCompat
import com.facebook.portal.R
import com.facebook.portal.ui.model.useraction.UserAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/** Model of a button element. */
data class PortalButtonModel(
    val icon: Flow<IconCompat?> = flowOf(null),
    val iconBackgroundDrawable: Flow<Int> = flowOf(R.drawable.portal_icon_button_background),
    val primaryLabel: Flow<PortalLabelModel> = flowOf(PortalLabelModel()),
    val secondaryLabel: Flow<String?> = flowOf(null),
    val isEnabled: Flow<Boolean> = flowOf(true),
    val isSelected: Flow<Boolean> = flowOf(false),
    val onClick: Flow<UserAction?> = flowOf(null),
    val contentDescription: Flow<String?> = flowOf(""),
    val isRedesignEnabled: Boolean = false,
) : PortalElementModel
