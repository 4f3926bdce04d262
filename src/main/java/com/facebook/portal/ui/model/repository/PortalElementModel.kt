/*
 * Marker interface with no members, implemented by the button and element bar models.
 */
package com.facebook.portal.ui.model.repository

interface PortalElementModel
