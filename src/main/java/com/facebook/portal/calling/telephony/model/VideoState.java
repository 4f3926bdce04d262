/*
 * Names Telecom's VideoProfile video states as typed int constants. Because of the source-retained
 * IntDef, lint can check that ints marked @VideoState, such as the state passed to onAnswer, are
 * one of these five values, at no runtime cost.
 */
package com.facebook.portal.calling.telephony.model;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
    VideoState.STATE_AUDIO_ONLY,
    VideoState.STATE_TX_ENABLED,
    VideoState.STATE_RX_ENABLED,
    VideoState.STATE_BIDIRECTIONAL,
    VideoState.STATE_PAUSED,
})
@Retention(RetentionPolicy.SOURCE)
public @interface VideoState {
  int STATE_AUDIO_ONLY = android.telecom.VideoProfile.STATE_AUDIO_ONLY;
  int STATE_TX_ENABLED = android.telecom.VideoProfile.STATE_TX_ENABLED;
  int STATE_RX_ENABLED = android.telecom.VideoProfile.STATE_RX_ENABLED;
  int STATE_BIDIRECTIONAL = android.telecom.VideoProfile.STATE_BIDIRECTIONAL;
  int STATE_PAUSED = android.telecom.VideoProfile.STATE_PAUSED;
}
