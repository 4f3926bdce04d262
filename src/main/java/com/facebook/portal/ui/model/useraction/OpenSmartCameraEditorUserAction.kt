/*
 * A singleton UserAction with no data, so each use refers to the same instance.
 */
package com.facebook.portal.ui.model.useraction

object OpenSmartCameraEditorUserAction : UserAction
