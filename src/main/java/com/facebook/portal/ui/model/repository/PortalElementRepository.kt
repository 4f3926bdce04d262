package com.facebook.portal.ui.model.repository

import com.facebook.portal.ui.model.useraction.UserAction
import kotlin.reflect.KClass

interface PortalElementRepository {
    /** Retrieve the model type of the element with the given ID. */
    @Throws(PortalElementNotFoundException::class)
    fun elementModelType(id: String): KClass<out PortalElementModel>

    /**
     * The caller picks T, so check elementModelType first to know which type to ask for.
     */
    @Throws(PortalElementNotFoundException::class)
    fun <T : PortalElementModel> elementModel(id: String): T

    fun onUserAction(action: UserAction)

    fun onElementImpression(id: String)
}
