package com.facebook.portal.ui.model.useraction

/**
 * When a user presses [com.facebook.portal.ui.model.element.PortalCallingElements.MUTE_MIC_BUTTON] when the mic
 * was muted, this is sent to the associated view model to handle
 */
object PortalCallingUnmuteMicUserAction : UserAction {
}
