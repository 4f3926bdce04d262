package com.facebook.portal.ui.model.useraction

/**
 * User action determined by UI.
 */
interface UserAction
