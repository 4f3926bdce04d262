/*
 * Member-less common type that the factory returns for every element.
 */
package com.facebook.portal.ui.viewmodel

interface PortalElementViewModel
