/*
 * Holds the string ID of the calling element bar and its mode keys.
 */
package com.facebook.portal.ui.model.element

object PortalCallingElementBar {

  const val ID = "calling_bar"

  object Mode {
    const val MAIN_MENU = "main"
  }

}
