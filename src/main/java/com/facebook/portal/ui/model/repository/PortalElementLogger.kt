package com.facebook.portal.ui.model.repository

import com.facebook.portal.ui.model.useraction.UserAction

/**
 * Logs user actions and element impressions. The shared instance is created once from the given
 * Factory and reused afterwards.
 */
interface PortalElementLogger {
    companion object {
        /**
         * Shared by all callers. The factory is only used while this is null, so the first call's
         * factory wins.
         */
        private var instance: PortalElementLogger? = null

        /**
         * Later calls return the cached instance and ignore whatever factory they pass.
         */
        fun instance(factory: Factory = object : Factory {}): PortalElementLogger {
            return instance
                ?: factory.create().also {
                    instance = it
                }
        }
    }

    /**
     * The empty defaults let implementations override only the events they log.
     */
    fun logUserAction(userAction: UserAction) {}

    fun logElementImpression(id: String, args: Map<String, Any>? = null) {}

    /** Creates a new instance of PortalElementLogger; the default one logs nothing. */
    interface Factory {
        fun create(): PortalElementLogger = object : PortalElementLogger {}
    }
}
