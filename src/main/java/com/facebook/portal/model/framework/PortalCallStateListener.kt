/*
 * Receives microphone and camera state changes pushed from a PortalCallDelegate.
 */
package com.facebook.portal.model.framework

interface PortalCallStateListener {
    fun onMicrophoneStateChanged(state: CallState.MicrophoneState)
    fun onCameraStateChanged(state: CallState.CameraState)
}
