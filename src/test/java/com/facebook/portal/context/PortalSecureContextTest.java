/*
 * Checks the static PortalSecureContext wrappers for starting, stopping and binding services,
 * starting activities, sending broadcasts and registering receivers. The "Portal" variants reach a
 * component only when StandInDevice is installed in its default mode and the target package
 * carries the expected signature. After install(false), or for a package signed otherwise, they
 * return null or false and the shadow application records nothing. The "Internal" and "ThirdParty"
 * variants pass through either way. Results are read from the shadow application's queues of
 * started services, activities and broadcasts, and from a ServiceConnection that collects
 * delivered binders. One test swaps the static helper and resets it before finishing.
 */
package com.facebook.portal.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.portal.stubs.StandInDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PortalSecureContextTest {
  private final Context mContext = RuntimeEnvironment.getApplication();
  private final ShadowApplication mApp = shadowOf(RuntimeEnvironment.getApplication());
  /**
   * Binders delivered to mConnection; its size counts the binds that completed once the main
   * looper ran.
   */
  private final List<IBinder> mBound = new ArrayList<>();
  private final ServiceConnection mConnection = new ServiceConnection() {
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
      mBound.add(service);
    }
    @Override public void onServiceDisconnected(ComponentName name) {}
  };

  /**
   * Built anew on each call, so no test sees a component another call may have set on it.
   */
  private static Intent serviceIntent() {
    return new Intent(StandInDevice.ACTION_BIND_PORTAL_VC_SERVICE).setPackage(StandInDevice.DEVICE_PACKAGE);
  }

  private static Intent editorIntent() {
    // FLAG_ACTIVITY_NEW_TASK is needed because these intents are also started from the application
    // Context, not from an activity.
    return new Intent(StandInDevice.ACTION_LAUNCH_SMART_CAMERA_EDITOR).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  }

  @Test
  public void portalVariantsReachTheTrustedDevice() {
    StandInDevice device = StandInDevice.install();

    // startPortalService returns the component it resolved the implicit intent to.
    assertEquals(StandInDevice.CALLING_SERVICE, PortalSecureContext.startPortalService(mContext, serviceIntent()));
    assertTrue(PortalSecureContext.stopPortalService(mContext, serviceIntent()));
    // The shadow records the calling service's component for both start and stop, so the intent
    // passed on had been made explicit.
    assertEquals(StandInDevice.CALLING_SERVICE, mApp.getNextStartedService().getComponent());
    assertEquals(StandInDevice.CALLING_SERVICE, mApp.getNextStoppedService().getComponent());

    assertTrue(PortalSecureContext.bindPortalService(mContext, serviceIntent(), mConnection, Context.BIND_AUTO_CREATE));
    // onServiceConnected is delivered through the main looper, so the bind is counted only after
    // idling it.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, mBound.size());

    assertTrue(PortalSecureContext.startPortalActivity(mContext, editorIntent()));
    assertEquals(StandInDevice.SMART_CAMERA_EDITOR, mApp.getNextStartedActivity().getComponent());

    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    assertTrue(PortalSecureContext.startPortalActivityForResult(activity, editorIntent(), 7));
    // The request code given to startPortalActivityForResult reaches the activity unchanged.
    assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    Fragment fragment = new Fragment();
    // commitNow attaches the fragment synchronously; a detached fragment could not start an
    // activity. Its start is then recorded on the host activity's shadow.
    activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
    assertTrue(PortalSecureContext.startPortalActivityForResult(fragment, editorIntent(), 8));
    assertEquals(StandInDevice.SMART_CAMERA_EDITOR, shadowOf(activity).getNextStartedActivity().getComponent());

    assertTrue(PortalSecureContext.sendPortalBroadcast(mContext, new Intent("ping").setPackage(StandInDevice.DEVICE_PACKAGE)));
    PortalSecureContext.sendPortalOrderedBroadcast(mContext, new Intent("ordered").setPackage(StandInDevice.DEVICE_PACKAGE),
        null, null, null, 0, null, null);
    List<Intent> sent = mApp.getBroadcastIntents();
    // Exactly two broadcasts are recorded, so each broadcast aimed at the device package is sent
    // once, and the ordered one keeps its package.
    assertEquals(2, sent.size());
    assertEquals(StandInDevice.DEVICE_PACKAGE, sent.get(1).getPackage());
  }

  @Test
  public void portalVariantsAreBlockedOnAProductionDevice() {
    StandInDevice.install(false);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    assertNull(PortalSecureContext.startPortalService(mContext, serviceIntent()));
    assertFalse(PortalSecureContext.stopPortalService(mContext, serviceIntent()));
    assertFalse(PortalSecureContext.bindPortalService(mContext, serviceIntent(), mConnection, Context.BIND_AUTO_CREATE));
    assertFalse(PortalSecureContext.startPortalActivity(mContext, editorIntent()));
    assertFalse(PortalSecureContext.startPortalActivityForResult(activity, editorIntent(), 1));
    assertFalse(PortalSecureContext.sendPortalBroadcast(mContext, new Intent("ping").setPackage(StandInDevice.DEVICE_PACKAGE)));
    // The ordered variant returns nothing, so its refusal is checked only through the empty
    // broadcast list below.
    PortalSecureContext.sendPortalOrderedBroadcast(mContext, new Intent("ping"), null, null, null, 0, null, null);

    assertNull(mApp.getNextStartedService());
    assertNull(mApp.getNextStartedActivity());
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertTrue(mApp.getBroadcastIntents().isEmpty());
    assertTrue(mBound.isEmpty());
  }

  @Test
  public void targetSignedOtherwiseIsBlocked() {
    StandInDevice.install();
    ComponentName other = new ComponentName("com.example.other", "com.example.other.Service");
    // Installs another package signed with a certificate that differs from the device's.
    StandInDevice.installPackage(shadowOf(mContext.getPackageManager()), other.getPackageName(), new byte[] {9});
    shadowOf(mContext.getPackageManager()).addServiceIfNotPresent(other);
    // The intent filter lets the implicit intent with action "other" resolve to this service.
    shadowOf(mContext.getPackageManager()).addIntentFilterForService(other, new IntentFilter("other"));
    Intent intent = new Intent("other").setPackage(other.getPackageName());

    assertNull(PortalSecureContext.startPortalService(mContext, intent));
    assertFalse(PortalSecureContext.sendPortalBroadcast(mContext, new Intent("ping").setPackage(other.getPackageName())));
    // The third-party variant starts the same service when given its explicit component, despite
    // the signature the Portal variants refused.
    assertEquals(other, PortalSecureContext.startThirdPartyService(mContext, new Intent(intent).setComponent(other)));
  }

  @Test
  public void internalAndThirdPartyVariantsPassThrough() {
    StandInDevice.install(false);
    assertTrue(PortalSecureContext.startInternalActivity(mContext, editorIntent()));
    assertTrue(PortalSecureContext.startThirdPartyActivity(mContext, editorIntent()));
    assertTrue(PortalSecureContext.sendInternalBroadcast(mContext, new Intent("internal")));
    assertTrue(PortalSecureContext.sendThirdPartyBroadcast(mContext, new Intent("third")));
    assertTrue(PortalSecureContext.bindThirdPartyService(mContext, serviceIntent(), mConnection, Context.BIND_AUTO_CREATE));
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(editorIntent().getAction(), mApp.getNextStartedActivity().getAction());
    assertEquals(2, mApp.getBroadcastIntents().size());
    assertEquals(1, mBound.size());
    // No provider is registered for this authority, so no client is returned.
    assertNull(PortalSecureContext.getPortalContentProviderClient(mContext, Uri.parse("content://none/x")));
  }

  @Test
  public void receiversGetBroadcastsUntilUnregistered() {
    List<String> received = new ArrayList<>();
    // The callback receives the context, the intent and the receiver itself; here it records only
    // the action.
    BroadcastReceiver receiver = PortalSecureContext.createBroadcastReceiver("ping",
        (context, intent, self) -> received.add(intent.getAction()));
    PortalSecureContext.registerPortalReceiver(mContext, receiver, new IntentFilter("ping"), null, null);

    mContext.sendBroadcast(new Intent("ping"));
    // Broadcast delivery is posted to the main looper, so each send is idled before moving on.
    shadowOf(Looper.getMainLooper()).idle();
    PortalSecureContext.unregisterReceiver(mContext, receiver);
    mContext.sendBroadcast(new Intent("ping"));
    shadowOf(Looper.getMainLooper()).idle();

    // Only the broadcast sent before unregistering arrived.
    assertEquals(List.of("ping"), received);
  }

  @Test
  public void helperSetWithSetPortalContextHelperIsUsed() {
    List<Intent> started = new ArrayList<>();
    // Only startPortalService is overridden; it records the intent and returns a different
    // component, so the result shows the helper was used.
    PortalSecureContext.setPortalContextHelper(new PortalContextHelper() {
      @Override public ComponentName startPortalService(Context context, Intent intent) {
        started.add(intent);
        return StandInDevice.SYSTEM_STATE_SERVICE;
      }
    });
    try {
      Intent intent = serviceIntent();
      assertSame(StandInDevice.SYSTEM_STATE_SERVICE, PortalSecureContext.startPortalService(mContext, intent));
      // The helper receives the very intent object the caller passed.
      assertSame(intent, started.get(0));
    } finally {
      // The helper is static state, so it is reset in finally; a failing assertion would otherwise
      // leave it installed for later tests.
      PortalSecureContext.reset();
    }
    // After reset a default helper is still present, not null.
    assertNotNull(PortalSecureContext.getHelper());
  }
}
