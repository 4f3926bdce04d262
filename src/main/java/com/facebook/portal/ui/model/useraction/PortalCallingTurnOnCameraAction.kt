package com.facebook.portal.ui.model.useraction

/**
 * When a user presses [com.facebook.portal.ui.model.element.PortalCallingElements.TOGGLE_CAMERA_BUTTON] when the
 * camera was off, this action is sent to the associated [com.facebook.portal.ui.viewmodel.PortalButtonViewModel]
 */
object PortalCallingTurnOnCameraAction : UserAction {
}
