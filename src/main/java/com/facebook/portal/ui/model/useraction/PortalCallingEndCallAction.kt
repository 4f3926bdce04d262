package com.facebook.portal.ui.model.useraction

/**
 * When a user presses [com.facebook.portal.ui.model.element.PortalCallingElements.END_CALL_BUTTON] this action is
 * sent to the associated [com.facebook.portal.ui.viewmodel.PortalButtonViewModel]
 */
object PortalCallingEndCallAction : UserAction {
}
