/*
 * Exception whose message quotes the ID of the element that could not be found.
 */
package com.facebook.portal.ui.model.repository

class PortalElementNotFoundException(elementId: String) :
    Exception("Could not find an element with ID \"${elementId}\"!")
