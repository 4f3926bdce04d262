/*
 * Launches the smart camera editor by building an intent for a fixed action, setting launch flags
 * and passing it to PortalSecureContext to start.
 */
package com.facebook.portal.smartcamera

import android.content.Context
import android.content.Intent
import com.facebook.portal.context.PortalSecureContext
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object SmartCameraEditor {

  private const val ACTION_LAUNCH_SMART_CAMERA_EDITOR =
      "com.facebook.portal.action.LAUNCH_SMART_CAMERA_EDITOR"

  // Parameters for the editor activity; they are not passed on in the intent yet.
  data class Parameters(
      val placeholder: Boolean = false,
  )

  /**
   * Java callers can call this statically and may omit params.
   */
  @JvmStatic
  @JvmOverloads
  fun launchSmartCameraEditor(context: Context, params: Parameters = Parameters()) {
    val intent = Intent(ACTION_LAUNCH_SMART_CAMERA_EDITOR)
    /**
     * NEW_TASK allows starting from a non-activity context, and NO_USER_ACTION marks the launch as
     * not user-initiated.
     */
    intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
        or Intent.FLAG_ACTIVITY_NO_USER_ACTION)

    PortalSecureContext.startPortalActivity(
        context,
        intent,
    )
  }
}
