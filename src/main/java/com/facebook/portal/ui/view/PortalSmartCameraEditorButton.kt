/*
 * A button that, when constructed, binds itself to a view model for the smart camera editor
 * element, using the repository instance for its context.
 */
package com.facebook.portal.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.facebook.portal.ui.model.element.PortalUiElements
import com.facebook.portal.ui.model.repository.PortalUiRepository
import com.facebook.portal.ui.viewmodel.PortalButtonViewModel

class PortalSmartCameraEditorButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defAttrRes: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : PortalButton(context, attrs, defAttrRes, defStyleRes) {

    /**
     * This runs for every constructor, so each instance gets its view model before it is attached.
     */
    init {
        // This throws ClassCastException unless the context is a LifecycleOwner. The view model runs
        // in that owner's lifecycle scope.
        setViewModel(PortalButtonViewModel(PortalUiElements.SMART_CAMERA_EDITOR_BUTTON, PortalUiRepository.instance(context), (context as LifecycleOwner).lifecycleScope))
    }
}
