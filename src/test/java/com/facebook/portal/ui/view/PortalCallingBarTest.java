/*
 * Checks the calling bar and its buttons against the calling setup from CallingTestBase.
 * PortalCallingBar holds four PortalButtons in a fixed order. The microphone and camera buttons
 * toggle muting, change their icon, reach the service, and are disabled when the device reports
 * that hardware off. The hang-up button ends the active call, and the smart camera editor button
 * starts the device's editor activity. The UI repositories are held in static fields, so setUp
 * clears them before init(true) and before building the activity, and icons are compared by the
 * drawable resource id that Robolectric records.
 */
package com.facebook.portal.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.portal.Await;
import com.facebook.portal.R;
import com.facebook.portal.calling.external.CallingTestBase;
import com.facebook.portal.calling.model.VCCall;
import com.facebook.portal.stubs.StandInDevice;
import com.facebook.portal.ui.model.repository.PortalCallingRepository;
import com.facebook.portal.ui.model.repository.PortalUiRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PortalCallingBarTest extends CallingTestBase {
  private FragmentActivity mActivity;

  @Before
  public void setUpActivity() {
    // a new app process: the UI repositories are not created yet
    ReflectionHelpers.setStaticField(PortalCallingRepository.class, "instance", null);
    ReflectionHelpers.setStaticField(PortalUiRepository.class, "instance", null);
    init(true);
    mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
  }

  /**
   * Gives the resource id that the button's icon drawable was created from, so icons can be
   * compared as ints.
   */
  private static int icon(View button) {
    ImageView icon = button.findViewById(R.id.portal_button_icon);
    return shadowOf(icon.getDrawable()).getCreatedFromResId();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void barShowsTheFourCallingButtons() {
    activeCall();
    PortalCallingBar bar = new PortalCallingBar(mActivity);
    mActivity.setContentView(bar);
    idle();

    // The tags are the ids of the four buttons and fix their order; the last one, the end call
    // button, shows the cross icon.
    assertEquals(4, bar.getChildCount());
    String[] tags = {"smart_camera_editor_button", "toggle_camera_button", "mute_mic_button", "end_call_button"};
    for (int i = 0; i < tags.length; i++) {
      assertTrue(bar.getChildAt(i) instanceof PortalButton);
      assertEquals(tags[i], bar.getChildAt(i).getTag());
    }
    assertEquals(R.drawable.portal_calling_icon_nav_cross_filled, icon(bar.getChildAt(3)));
  }

  @Test
  public void microphoneButtonFollowsAndChangesTheMicrophone() throws Exception {
    VCCall call = activeCall();
    PortalCallingMicrophoneButton button = new PortalCallingMicrophoneButton(mActivity);
    mActivity.setContentView(button);
    idle();
    assertEquals(R.drawable.portal_calling_icon_microphone_filled, icon(button));

    // The click updates mCalling and the icon once the looper runs, but the service hears of it
    // only later, so the test waits on the service's record of the call.
    button.performClick();
    idle();
    assertTrue(mCalling.isMicrophoneMuted());
    assertEquals(R.drawable.portal_calling_icon_microphone_cross_filled, icon(button));
    Await.until(() -> mService.calls.get(call.id).mmHasUserMutedMicrophone);

    button.performClick();
    idle();
    assertFalse(mCalling.isMicrophoneMuted());
    assertEquals(R.drawable.portal_calling_icon_microphone_filled, icon(button));

    // The device reporting the microphone off should disable both the button and its icon; that
    // change arrives asynchronously, so the test polls instead of idling once.
    mService.send(mStack, callback -> callback.onMicrophoneStateChanged(false));
    Await.until(() -> !button.findViewById(R.id.portal_button_icon).isEnabled());
    assertFalse(button.isEnabled());
  }

  @Test
  public void cameraButtonTurnsTheCameraOffAndOn() throws Exception {
    VCCall call = activeCall();
    PortalCallingCameraButton button = new PortalCallingCameraButton(mActivity);
    mActivity.setContentView(button);
    idle();
    assertEquals(R.drawable.portal_calling_icon_camcorder_filled, icon(button));

    button.performClick();
    idle();
    assertTrue(mCalling.isCameraMuted());
    assertEquals(R.drawable.portal_calling_icon_camcorder_cross_filled, icon(button));
    Await.until(() -> mService.calls.get(call.id).mHasUserMutedCamera);
    button.performClick();
    idle();
    assertFalse(mCalling.isCameraMuted());

    // As with the microphone, the device turning the camera off must end with the button disabled.
    mService.send(mStack, callback -> callback.onCameraStateChanged(false));
    Await.until(() -> !button.isEnabled());
  }

  @Test
  public void hangupButtonEndsTheCall() {
    VCCall call = activeCall();
    PortalCallingHangupButton button = new PortalCallingHangupButton(mActivity);
    mActivity.setContentView(button);
    idle();

    button.performClick();
    // The active call is cleared by the time the click returns, with no idling; the end
    // notification for call 5 is expected as the fourth recorded event.
    assertNull(mCalling.getActiveCall());
    assertEquals("notifyEndCall 5", events(4).get(3));
  }

  @Test
  public void editorButtonsLaunchTheDeviceEditor() {
    PortalSmartCameraEditorButton button = new PortalSmartCameraEditorButton(mActivity);
    mActivity.setContentView(button);
    idle();
    assertEquals(R.drawable.portal_person_frame_on_filled, icon(button));
    button.performClick();
    // Robolectric records the started intent instead of launching anything, so
    // getNextStartedActivity shows which component the click asked for.
    assertEquals(StandInDevice.SMART_CAMERA_EDITOR, shadowOf(mApp).getNextStartedActivity().getComponent());

    PortalCallingBar bar = new PortalCallingBar(mActivity);
    mActivity.setContentView(bar);
    idle();
    // The bar's first child is the same editor button and must launch the same component.
    bar.getChildAt(0).performClick();
    assertEquals(StandInDevice.SMART_CAMERA_EDITOR, shadowOf(mApp).getNextStartedActivity().getComponent());
  }
}
