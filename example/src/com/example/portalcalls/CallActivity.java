/*
 * Shows a status line for a call and, once an outgoing call is created, a calling bar beneath it.
 * onCreate first initialises the PortalCalling singleton with this activity's listener and
 * registers its service. Only after that does it build a vertical layout that holds just the
 * status text. The listener appends every event to the public heard list. On outgoing-call
 * creation and on disconnect it also changes the status text and adds or removes the bar in
 * mLayout, so those callbacks rely on the views that onCreate built.
 */
package com.example.portalcalls;

import android.content.ComponentName;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.portal.calling.external.PortalCalling;
import com.facebook.portal.calling.external.PortalVCCallListener;
import com.facebook.portal.calling.model.VCCall;
import com.facebook.portal.calling.telephony.VoipConnectionService;
import com.facebook.portal.ui.view.PortalCallingBar;

import java.util.ArrayList;
import java.util.List;

/** A minimal calling app: a status line, and the Portal calling bar under it while in a call. */
public class CallActivity extends FragmentActivity {
  /** What the app's call listener heard, in order. */
  public final List<String> heard = new ArrayList<>();
  /**
   * Public so a test can read the status view or overwrite its text, as ExampleApp does after the
   * call connects.
   */
  public TextView status;
  /**
   * Stays null until onCreateOutgoingCall runs, and each later outgoing call replaces it with a
   * new bar; ExampleApp reaches its buttons by child index.
   */
  public PortalCallingBar bar;
  private LinearLayout mLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // the calling bar needs PortalCalling initialised with the UI component first
    PortalCalling.getInstance().init(this, "Example Calls", android.R.drawable.sym_action_call,
        new ComponentName(this, VoipConnectionService.class), listener(), true);
    PortalCalling.getInstance().registerService();

    mLayout = new LinearLayout(this);
    mLayout.setOrientation(LinearLayout.VERTICAL);
    mLayout.setGravity(Gravity.CENTER);
    mLayout.setBackgroundColor(Color.rgb(0x20, 0x24, 0x2c));
    status = new TextView(this);
    status.setTextColor(Color.WHITE);
    status.setTextSize(22);
    status.setGravity(Gravity.CENTER);
    // The 48 px bottom padding keeps a gap between the status text and the bar that is later added
    // below it.
    status.setPadding(0, 0, 0, 48);
    status.setText("Ready");
    mLayout.addView(status);
    setContentView(mLayout);
  }

  private void heard(String event, VCCall call) {
    // A null call records the event name alone, for example "answer"; otherwise a space and the
    // call's state follow the name.
    heard.add(event + (call == null ? "" : " " + call.state));
  }

  private PortalVCCallListener listener() {
    return new PortalVCCallListener() {
      @Override public void onCreateIncomingCallFailed(VCCall call) { heard("incoming call failed", call); }
      @Override public void onCreateIncomingCall(VCCall call) { heard("incoming call", call); }
      @Override public void onCreateOutgoingCallFailed(VCCall call) { heard("outgoing call failed", call); }
      @Override public void onCreateOutgoingCall(VCCall call) {
        heard("outgoing call", call);
        // The call must carry at least one participant, or get(0) throws; the status then shows
        // the first participant's display name.
        status.setText("Calling " + call.participants.get(0).displayName + "…");
        // A fresh bar is built for every outgoing call and added after the status view, so the
        // vertical layout places it underneath.
        bar = new PortalCallingBar(CallActivity.this);
        bar.setGravity(Gravity.CENTER);
        mLayout.addView(bar);
      }
      @Override public void onAnswer(VCCall call, int videoState) { heard("answer", call); }
      @Override public void onReject(VCCall call) { heard("reject", call); }
      @Override public void onDisconnect(VCCall call) {
        heard("disconnect", call);
        status.setText("Call ended");
        // This removes only the bar most recently created; the field keeps its reference after
        // removal.
        mLayout.removeView(bar);
      }
      @Override public void onMuteMicrophone(VCCall call) { heard("microphone muted", call); }
      @Override public void onUnmuteMicrophone(VCCall call) { heard("microphone unmuted", call); }
      @Override public void onEnableMicrophone(VCCall call) { heard("microphone enabled", call); }
      @Override public void onDisableMicrophone(VCCall call) { heard("microphone disabled", call); }
      @Override public void onMuteCamera(VCCall call) { heard("camera off", call); }
      @Override public void onUnmuteCamera(VCCall call) { heard("camera on", call); }
      @Override public void onEnableCamera(VCCall call) { heard("camera enabled", call); }
      @Override public void onDisableCamera(VCCall call) { heard("camera disabled", call); }
      @Override public void onRaiseHand(VCCall call) { heard("hand raised", call); }
      @Override public void onLowerHand(VCCall call) { heard("hand lowered", call); }
      // No call is passed here, so the route is recorded as its raw int with no call state.
      @Override public void onCallAudioRouteChanged(int callAudioRoute) { heard.add("audio route " + callAudioRoute); }
    };
  }
}
