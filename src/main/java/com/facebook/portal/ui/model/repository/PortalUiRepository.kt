/*
 * Supplies UI element models by id and routes their user actions, knowing only the smart camera
 * editor button. That button's click flow emits the open-editor action, which onUserAction turns
 * into an editor launch. Unknown ids throw PortalElementNotFoundException, and other actions throw
 * IllegalStateException. The companion caches one repository built through a Factory.
 */
package com.facebook.portal.ui.model.repository

import android.content.Context
import androidx.core.graphics.drawable.IconCompat
import com.facebook.portal.R
import com.facebook.portal.smartcamera.SmartCameraEditor
import com.facebook.portal.ui.model.element.PortalUiElements
import com.facebook.portal.ui.model.useraction.OpenSmartCameraEditorUserAction
import com.facebook.portal.ui.model.useraction.UserAction
import kotlinx.coroutines.flow.flowOf
import kotlin.reflect.KClass

class PortalUiRepository(context: Context) : PortalElementRepository {
  private val appContext = context.applicationContext

  override fun <T : PortalElementModel> elementModel(id: String): T {
    return when (id) {
      PortalUiElements.SMART_CAMERA_EDITOR_BUTTON -> {
        // The cast to T is unchecked, so callers must ask for the PortalButtonModel type that
        // elementModelType reports, or a ClassCastException appears where the result is used.
        PortalButtonModel(
          icon = flowOf(IconCompat.createWithResource(appContext, R.drawable.portal_person_frame_on_filled)),
          onClick = flowOf(OpenSmartCameraEditorUserAction),
        ) as T
      }
      else -> throw PortalElementNotFoundException(id)
    }
  }

  override fun elementModelType(id: String): KClass<out PortalElementModel> {
    return when (id) {
      PortalUiElements.SMART_CAMERA_EDITOR_BUTTON -> PortalButtonModel::class
      else -> throw PortalElementNotFoundException(id)
    }
  }

  override fun onUserAction(action: UserAction) {
    when (action) {
      is OpenSmartCameraEditorUserAction -> SmartCameraEditor.launchSmartCameraEditor(appContext)
      else -> throw IllegalStateException("Unsupported action \"$action\"!")
    }
  }

  override fun onElementImpression(id: String) {
    // Impressions are ignored.
  }

  interface Factory {
    fun create(context: Context): PortalUiRepository = PortalUiRepository(context)
  }

  companion object {
    private var instance: PortalUiRepository? = null

    fun instance(context: Context, factory: Factory = object : Factory {}): PortalUiRepository {
      // The first call's context and factory build the instance, and later calls return it and
      // ignore their arguments.
      return instance ?: factory.create(context).also { instance = it }
    }
  }
}
