/*
 * Turns the delegate's listener callbacks into a cold Flow of CallState values, registering one
 * listener per collector and removing it when collection ends.
 */
package com.facebook.portal.model.framework

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

object PortalCallDelegateExt {

    fun PortalCallDelegate.callStateFlow(): Flow<CallState> = callbackFlow {
        val listener = object : PortalCallStateListener {
            override fun onMicrophoneStateChanged(state: CallState.MicrophoneState) {
                // trySend does not suspend inside the callback, and it drops the value if the
                // channel is full or closed.
                trySend(state)
            }

            override fun onCameraStateChanged(state: CallState.CameraState) {
                trySend(state)
            }
        }
        addCallStateListener(listener)
        awaitClose {
            removeCallStateListener(listener)
        }
    }

}
