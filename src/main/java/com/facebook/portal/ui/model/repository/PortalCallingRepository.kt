/*
 * Supplies the models for the calling bar and its camera, microphone and end-call buttons, and
 * sends those buttons' clicks to the call delegate. Every other element id and action goes to the
 * wrapped PortalUiRepository. One instance is cached in the companion object and built through a
 * Factory on the first request. Button models are derived from the delegate's call-state flow,
 * narrowed to camera or microphone states, so each button's icon, enabled flag and click action
 * track the latest state.
 */
package com.facebook.portal.ui.model.repository

import android.content.Context
import androidx.core.graphics.drawable.IconCompat
import com.facebook.portal.R
import com.facebook.portal.ui.model.element.PortalCallingElementBar
import com.facebook.portal.ui.model.element.PortalCallingElements
import com.facebook.portal.ui.model.element.PortalUiElements
import com.facebook.portal.model.framework.CallState
import com.facebook.portal.model.framework.PortalCall
import com.facebook.portal.model.framework.PortalCallDelegateExt.callStateFlow
import com.facebook.portal.ui.model.useraction.PortalCallingEndCallAction
import com.facebook.portal.ui.model.useraction.PortalCallingMuteMicUserAction
import com.facebook.portal.ui.model.useraction.PortalCallingTurnOffCameraAction
import com.facebook.portal.ui.model.useraction.PortalCallingTurnOnCameraAction
import com.facebook.portal.ui.model.useraction.PortalCallingUnmuteMicUserAction
import com.facebook.portal.ui.model.useraction.UserAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlin.reflect.KClass

/**
 * Element repository for the calling bar and its buttons
 */
class PortalCallingRepository private constructor(
    context: Context,
    private val portalCall: PortalCall,
    private val uiRepository: PortalUiRepository
) : PortalElementRepository {

    /**
     * The application context is kept instead of the given one because the instance is cached
     * statically and outlives the caller; it is used only to load icons.
     */
    private val appContext = context.applicationContext

    companion object {
        private const val errorMessage = "Portal Call delegate must be provided before view inflation"
        /**
         * Set by the first call to instance and returned by every later call, so the context and
         * factory passed to later calls are ignored.
         */
        private var instance: PortalCallingRepository? = null

        fun instance(context: Context, factory: Factory = object : Factory {}): PortalCallingRepository {
            return instance ?: factory.create(context).also {
                instance = it
            }
        }
    }

    interface Factory {
        /**
         * The default create wires in the shared PortalCall and PortalUiRepository instances; an
         * implementation can override it to supply other dependencies.
         */
        fun create(context: Context): PortalCallingRepository {
            return PortalCallingRepository(
                context,
                PortalCall.instance(),
                PortalUiRepository.instance(context)
            )
        }
    }

    /**
     * Drops every non-camera state through a safe cast. The delegate is checked when this method
     * is called, not when the flow is collected, so elementModel throws IllegalStateException for
     * a camera button if no delegate is set yet.
     */
    private fun getOnCameraStateChanged(): Flow<CallState.CameraState> {
        return portalCall.portalCallDelegate?.callStateFlow()?.let {
            it.mapNotNull { callState ->
                callState as? CallState.CameraState
            }
        } ?: throw IllegalStateException(errorMessage)
    }

    /**
     * Same narrowing as the camera version, keeping only microphone states, with the same check
     * that the delegate is already set.
     */
    private fun getOnMicrophoneStateChanged(): Flow<CallState.MicrophoneState> {
        return portalCall.portalCallDelegate?.callStateFlow()?.let {
            it.mapNotNull { callState ->
                callState as? CallState.MicrophoneState
            }
        } ?: throw IllegalStateException(errorMessage)
    }
    @Throws(PortalElementNotFoundException::class)
    override fun elementModelType(id: String): KClass<out PortalElementModel> {
        // Only the three calling buttons are answered here; any other id is resolved by
        // uiRepository, which may throw PortalElementNotFoundException.
        return when (id) {
            PortalCallingElements.TOGGLE_CAMERA_BUTTON -> PortalButtonModel::class
            PortalCallingElements.MUTE_MIC_BUTTON -> PortalButtonModel::class
            PortalCallingElements.END_CALL_BUTTON -> PortalButtonModel::class
            else -> uiRepository.elementModelType(id)
        }
    }

    @Throws(PortalElementNotFoundException::class)
    override fun <T : PortalElementModel> elementModel(id: String): T {
        // The casts to T are unchecked, so the caller's T must match what elementModelType reports
        // for the id, or a ClassCastException surfaces where the result is used.
        return when (id) {
            PortalCallingElements.TOGGLE_CAMERA_BUTTON -> cameraButtonModel() as T
            PortalCallingElements.MUTE_MIC_BUTTON -> muteButtonModel() as T
            PortalCallingElements.END_CALL_BUTTON -> endCallButtonModel() as T
            // The bar has a fixed main-menu mode and four ids in display order. The first id
            // belongs to PortalUiElements, so its model is served by uiRepository through the else
            // branch.
            PortalCallingElementBar.ID ->
                PortalElementBarModel(
                    mode = flowOf(PortalCallingElementBar.Mode.MAIN_MENU),
                    elementIds = flowOf(
                        listOf(
                            PortalUiElements.SMART_CAMERA_EDITOR_BUTTON,
                            PortalCallingElements.TOGGLE_CAMERA_BUTTON,
                            PortalCallingElements.MUTE_MIC_BUTTON,
                            PortalCallingElements.END_CALL_BUTTON
                        )
                    )
                ) as T
            else -> uiRepository.elementModel(id)
        }
    }
    override fun onElementImpression(id: String) {
        // nothing
    }

    /**
     * Calling actions reach the delegate only when one is set. With no delegate, every action,
     * including calling ones, is passed to uiRepository.
     */
    override fun onUserAction(action: UserAction) {
        portalCall.portalCallDelegate?.let { delegate ->
            when (action) {
                is PortalCallingMuteMicUserAction -> delegate.muteMicrophone()
                is PortalCallingUnmuteMicUserAction -> delegate.unmuteMicrophone()
                is PortalCallingTurnOnCameraAction -> delegate.turnOnCamera()
                is PortalCallingTurnOffCameraAction -> delegate.turnOffCamera()
                is PortalCallingEndCallAction -> delegate.endCall()
                else -> uiRepository.onUserAction(action)
            }
        } ?: uiRepository.onUserAction(action)
    }

    private fun cameraButtonModel(): PortalButtonModel {
        // Each of the three flows calls getOnCameraStateChanged separately, so each collects its
        // own upstream. For a state with isTurnedOn true, the icon is the filled camcorder and the
        // click action turns the camera off.
        val iconFlow = getOnCameraStateChanged()
            .map { camera ->
                if (camera.isTurnedOn) {
                    IconCompat.createWithResource(
                        appContext,
                        R.drawable.portal_calling_icon_camcorder_filled
                    )
                } else {
                    IconCompat.createWithResource(
                        appContext,
                        R.drawable.portal_calling_icon_camcorder_cross_filled
                    )
                }
            }

        val isEnabledFlow = getOnCameraStateChanged()
            .map { camera ->
                camera.isEnabled
            }

        // The click action is always the opposite of the current state, so one button toggles the
        // camera.
        val onClickActionFlow = getOnCameraStateChanged()
            .map { camera ->
                if (camera.isTurnedOn) {
                    PortalCallingTurnOffCameraAction
                } else {
                    PortalCallingTurnOnCameraAction
                }
            }

        return PortalButtonModel(
            iconFlow,
            isEnabled = isEnabledFlow,
            onClick = onClickActionFlow
        )
    }

    private fun muteButtonModel(): PortalButtonModel {
        // For a state with isMuted true, the icon is the crossed microphone and the click action
        // unmutes. With isMuted false, the icon is the plain microphone and the click mutes.
        val iconFlow = getOnMicrophoneStateChanged()
            .map { mic ->
                if (mic.isMuted) {
                    IconCompat.createWithResource(
                        appContext,
                        R.drawable.portal_calling_icon_microphone_cross_filled
                    )
                } else {
                    IconCompat.createWithResource(
                        appContext,
                        R.drawable.portal_calling_icon_microphone_filled
                    )
                }
            }

        val isEnabledFlow = getOnMicrophoneStateChanged()
            .map { mic ->
                mic.isEnabled
            }

        val onClickActionFlow = getOnMicrophoneStateChanged()
            .map { mic ->
                if (mic.isMuted) {
                    PortalCallingUnmuteMicUserAction
                } else {
                    PortalCallingMuteMicUserAction
                }
            }
        return PortalButtonModel(
            iconFlow,
            isEnabled = isEnabledFlow,
            onClick = onClickActionFlow
        )
    }

    /**
     * The end-call button does not depend on call state, so every field is a single-value flow.
     * The second positional argument is the background drawable resource.
     */
    private fun endCallButtonModel(): PortalButtonModel {
        return PortalButtonModel(
            flowOf(IconCompat.createWithResource(
                appContext,
                R.drawable.portal_calling_icon_nav_cross_filled
            )),
            flowOf(R.drawable.portal_end_call_button_background),
            onClick = flowOf(PortalCallingEndCallAction)
        )
    }
}
