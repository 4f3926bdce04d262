/*
 * Sealed set of call state snapshots for microphone and camera, where each isEnabled defaults to
 * true.
 */
package com.facebook.portal.model.framework

sealed class CallState {
    data class MicrophoneState(
        val isMuted: Boolean,
        val isEnabled: Boolean = true
    ) : CallState()

    data class CameraState(
        val isTurnedOn: Boolean,
        val isEnabled: Boolean = true
    ) : CallState()

}
