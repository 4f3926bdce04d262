/*
 * Drives CallActivity end to end under Robolectric, with native graphics and an 800x480dp
 * landscape configuration. It installs StandInDevice, grants the telecom permissions, and switches
 * the shadow TelecomManager to manual call requests. With manual requests, the outgoing call waits
 * until the test allows it. The test then creates an outgoing call through the PortalCalling
 * singleton, marks it active, presses bar buttons by child index, saves a PNG and ends the call.
 * Finally it polls the device's calling service until notifyEndCall shows up. idle pumps the main
 * looper and screenshot renders a view into a file.
 */
package com.example.portalcalls;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.view.View;

import com.facebook.portal.calling.external.PortalCalling;
import com.facebook.portal.calling.model.VCCallDirection;
import com.facebook.portal.calling.model.VCCallParticipant;
import com.facebook.portal.calling.model.VCCallStartParameters;
import com.facebook.portal.calling.model.VCContact;
import com.facebook.portal.stubs.StandInDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * Starts the example app on the stand-in device under Robolectric, places a call, taps the calling
 * bar's buttons, ends the call, prints what happened and saves a screenshot of the call.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class ExampleApp {

  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    StandInDevice device = StandInDevice.install();
    shadowOf(app).grantPermissions(Manifest.permission.MANAGE_OWN_CALLS, Manifest.permission.READ_PHONE_STATE);
    ShadowTelecomManager telecom = shadowOf((TelecomManager) app.getSystemService(Context.TELECOM_SERVICE));
    // In MANUAL mode Telecom holds each outgoing call request until allowOutgoingCall is called
    // below, so the call only proceeds once the test releases it.
    telecom.setCallRequestMode(ShadowTelecomManager.CallRequestMode.MANUAL);

    // setup() runs create, start and resume, so PortalCalling has been initialised with the
    // activity's listener before createCall is used.
    CallActivity activity = Robolectric.buildActivity(CallActivity.class).setup().get();
    idle();

    // place a call; Telecom (Robolectric) lets it through; the far end picks up
    PortalCalling calling = PortalCalling.getInstance();
    // A single contact is given, which satisfies the listener's get(0) on the participants; only
    // the returned call's id is kept.
    String callId = calling.createCall(VCCallStartParameters.newBuilder()
        .setSelf(VCCallParticipant.newBuilder().setUserId("me").setDisplayName("Me").build())
        .setContacts(List.of(new VCContact("ann", "Ann")))
        .setDirection(VCCallDirection.OUTGOING)
        .build()).id;
    // The last outgoing call is the request that createCall just made.
    telecom.allowOutgoingCall(telecom.getLastOutgoingCall());
    calling.setCallConnectionActive(callId);
    // Replaces the "Calling Ann…" text set by the listener so that the screenshot shows the
    // connected state.
    activity.status.setText("In call with Ann");
    idle();

    // tap the microphone and camera buttons (children 2 and 1 of the bar)
    activity.bar.getChildAt(2).performClick();
    activity.bar.getChildAt(1).performClick();
    // Lets the work posted by the two clicks run before the view is drawn.
    idle();
    // The decor view's size comes from the configuration qualifiers, so the image is the full
    // window.
    screenshot(activity.getWindow().getDecorView(), new File("target/example-call.png"));

    // hang up with the bar's end-call button
    activity.bar.getChildAt(3).performClick();
    // Runs at most 50 rounds of idle, each sleeping about 200 ms, so the wait is bounded at
    // roughly 10 s. It stops as soon as an event starting with "notifyEndCall" is recorded.
    // Running out of rounds does not fail the test; the output below is printed either way.
    for (int i = 0; i < 50 && device.callingService.events.stream().noneMatch(e -> e.startsWith("notifyEndCall")); i++) {
      idle();
    }

    System.out.println("\n== The app's call listener heard:");
    activity.heard.forEach(event -> System.out.println("  " + event));
    System.out.println("== The device's calling service was told:");
    device.callingService.events.forEach(event -> System.out.println("  " + event));
    System.out.println("== Screenshot of the call: target/example-call.png\n");
  }

  /**
   * Each of the 20 passes drains the main looper and then sleeps 10 ms, so work posted from other
   * threads during the sleep is picked up on the next pass.
   */
  private static void idle() throws InterruptedException {
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  private static void screenshot(View view, File file) throws Exception {
    // The view must already be laid out: Bitmap.createBitmap throws when the width or height is
    // zero.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    // Creates the target directory when it is missing; if it already exists the false return is
    // ignored.
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality argument of 100 has no effect on the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
