/*
 * Label data held in vals: optional text, an ephemeral flag and an integer shouldAppear, all
 * defaulted.
 */
package com.facebook.portal.ui.model.repository

data class PortalLabelModel(
    val text: String? = null,
    val ephemeral: Boolean = false,
    val shouldAppear: Int = 0,
)
