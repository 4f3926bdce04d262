/*
 * Constant string IDs: one for the Smart Camera editor button, and one each for the start, center
 * and end element bars.
 */
package com.facebook.portal.ui.model.element

/** IDs of the Portal UI elements. */
object PortalUiElements {
    const val SMART_CAMERA_EDITOR_BUTTON = "smart_camera_editor_button"

    const val START_ELEMENT_BAR = "start_element_bar"
    const val CENTER_ELEMENT_BAR = "center_element_bar"
    const val END_ELEMENT_BAR = "end_element_bar"
}
