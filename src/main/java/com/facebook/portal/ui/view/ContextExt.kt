/*
 * Context extensions that classify the running hardware: one asks the UI mode service whether the
 * device is in television mode, the others compare the build's hardware name against a fixed set
 * of names.
 */
package com.facebook.portal.ui.view

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build

object ContextExt {
  fun Context.isTvDevice(): Boolean {
      val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
      return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
  }

  fun Context.isDevice(deviceName: String): Boolean {
    return Build.HARDWARE == deviceName
  }

  /**
   * True when Build.HARDWARE equals any of the four names below; the comparison is exact and
   * case-sensitive, so a value differing only in letter case does not match.
   */
  val Context.is605ChipsetBasedDevice: Boolean
    get() =
        isDevice(DeviceNames.OMNI) ||
            isDevice(DeviceNames.ATLAS) ||
            isDevice(DeviceNames.CIPHER) ||
            isDevice(DeviceNames.TERRY)

  private object DeviceNames {
    const val OMNI = "omni"
    const val ATLAS = "atlas"
    const val CIPHER = "cipher"
    const val TERRY = "terry"
  }
}
