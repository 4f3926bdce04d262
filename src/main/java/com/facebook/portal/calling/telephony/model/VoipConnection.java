package com.facebook.portal.calling.telephony.model;

/**
 * Abstraction of a call connection.
 */
public interface VoipConnection {
}
