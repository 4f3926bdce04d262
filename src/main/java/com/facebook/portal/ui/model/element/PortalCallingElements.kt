package com.facebook.portal.ui.model.element

/**
 * Each calling button passes one of these strings as its view model's element id. Renaming a value
 * changes which element that button binds to in PortalCallingRepository.
 */
object PortalCallingElements {
  /**
   * Mute mic button, see [com.facebook.portal.ui.view.PortalCallingMicrophoneButton].  This button sends
   * [com.facebook.portal.ui.model.useraction.PortalCallingMuteMicUserAction] when pressed.
   */
  const val MUTE_MIC_BUTTON = "mute_mic_button"

  /**
   * Mute camera button, see [com.facebook.portal.ui.view.PortalCallingCameraButton].
   * This button sends [com.facebook.portal.ui.model.useraction.PortalCallingTurnOnCameraAction] or
   * [com.facebook.portal.ui.model.useraction.PortalCallingTurnOffCameraAction] when pressed.
   */
  const val TOGGLE_CAMERA_BUTTON = "toggle_camera_button"

  /**
   * Hangup button, see [com.facebook.portal.ui.view.PortalCallingHangupButton].  This button sends
   * a [com.facebook.portal.ui.model.useraction.PortalCallingEndCallAction] when pressed.
   */
  const val END_CALL_BUTTON = "end_call_button"

}
