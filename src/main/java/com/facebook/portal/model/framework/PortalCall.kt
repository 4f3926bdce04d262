/*
 * Holds one lazily created, process-wide PortalCall whose delegate other code sets and reads.
 */
package com.facebook.portal.model.framework

class PortalCall private constructor() {

    companion object {
        private var instance: PortalCall? = null

        @JvmOverloads
        fun instance(factory: Factory = object : Factory {}): PortalCall {
            // Only the first call's factory builds the instance, and factories passed to later
            // calls are ignored.
            if (instance == null) {
                instance = factory.create()
            }
            return instance!!
        }
    }

    interface Factory {
        fun create(): PortalCall = PortalCall()
    }

    var portalCallDelegate: PortalCallDelegate? = null
}
