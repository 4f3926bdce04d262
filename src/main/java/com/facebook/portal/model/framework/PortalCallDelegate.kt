/*
 * Commands a call's microphone, camera and ending, and registers listeners that receive microphone
 * and camera state changes.
 */
package com.facebook.portal.model.framework

interface PortalCallDelegate {
    fun muteMicrophone()
    fun unmuteMicrophone()
    fun turnOffCamera()
    fun turnOnCamera()
    fun endCall()

    fun addCallStateListener(stateListener: PortalCallStateListener)
    fun removeCallStateListener(stateListener: PortalCallStateListener)
}
