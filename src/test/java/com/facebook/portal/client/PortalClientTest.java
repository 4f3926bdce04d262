/*
 * Runs PortalClient under Robolectric through a small subclass whose only transaction hands back
 * the binder it was given, with StandInDevice installed before each test. Tests queue work and
 * then either wait for the client's binding or drive the shadow application's recorded
 * ServiceConnection by hand (binding died, null binding, service disconnected). Failures are
 * checked through the PortalTaskException error code on the finished task. One shared
 * ConnectionListener appends "connected", "unbound" or "suspended" to a list in call order, so a
 * test can assert the exact sequence of connection events.
 */
package com.facebook.portal.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.facebook.portal.Await;
import com.facebook.portal.calling.ipc.IPortalVCService;
import com.facebook.portal.stubs.StandInDevice;
import com.facebook.portal.tasks.Task;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PortalClientTest {
  private final Context mContext = RuntimeEnvironment.getApplication();
  /**
   * The shadow of the same application as mContext, used to inspect which ServiceConnections are
   * currently bound.
   */
  private final ShadowApplication mApp = shadowOf(RuntimeEnvironment.getApplication());
  /**
   * Connection events in the order the listener heard them; tests compare the whole list, so an
   * extra or reordered event fails them.
   */
  private final List<String> mConnection = new ArrayList<>();
  private final ConnectionListener mListener = new ConnectionListener() {
    @Override public void onConnected() {
      mConnection.add("connected");
    }
    @Override public void onDisconnected(int type) {
      // Only TYPE_UNBOUND is recorded as "unbound"; every other disconnection type is recorded as
      // "suspended".
      mConnection.add(type == DisconnectionType.TYPE_UNBOUND ? "unbound" : "suspended");
    }
  };

  /** A client of the device's calling service that runs any transaction. */
  static class Client extends PortalClient {
    /**
     * The bind intent names only an action and the device package, so the client has to resolve
     * the service itself.
     */
    Client(Context context, String action, BinderVersionVerifier verifier, Options options) {
      super(context, new Intent(action).setPackage(StandInDevice.DEVICE_PACKAGE), verifier, options);
    }

    /**
     * The transaction completes its task source with the binder the client ran it with, so the
     * task's result shows exactly which binder the queued work received.
     */
    Task<IBinder> binder() {
      return queue((binder, source, token) -> source.setSuccess(binder));
    }
  }

  @Before
  public void setUp() {
    StandInDevice.install();
  }

  /**
   * Every client built here reports to the shared listener; the verifier, even null, is handed on
   * unchanged.
   */
  private Client client(BinderVersionVerifier verifier, PortalClient.Options options) {
    return new Client(mContext, StandInDevice.ACTION_BIND_PORTAL_VC_SERVICE, verifier,
        options.setConnectionListener(mListener));
  }

  /**
   * Waits for the task to finish and casts its exception, so a failure of any other type fails the
   * test at the cast.
   */
  private static int errorCode(Task<?> task) {
    return ((PortalTaskException) Await.done(task).getException()).getErrorCode();
  }

  /**
   * Binding happens asynchronously, so this waits until at least one connection exists and then
   * returns the first; callers expect a single binding.
   */
  private ServiceConnection connection() {
    Await.until(() -> !mApp.getBoundServiceConnections().isEmpty());
    return mApp.getBoundServiceConnections().get(0);
  }

  @Test
  public void bindsOnTheFirstTransactionAndRunsItWithTheBinder() throws RemoteException {
    Client client = client(null, new PortalClient.Options());
    // Idling the main looper before any transaction shows that creating a client does not bind by
    // itself.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(mApp.getBoundServiceConnections().isEmpty());

    IBinder binder = Await.done(client.binder()).getResult();
    assertEquals(IPortalVCService.DESCRIPTOR, binder.getInterfaceDescriptor());
    // The second transaction gets the same binder, and there is still only one connection, so the
    // binding is reused instead of being made again.
    assertSame(binder, Await.done(client.binder()).getResult());
    assertEquals(1, mApp.getBoundServiceConnections().size());
    assertEquals(List.of("connected"), mConnection);
  }

  @Test
  public void verifierDecidesWhetherQueuedWorkRuns() {
    // The verifier's answer decides the outcome: false fails queued work with
    // SERVICE_INCOMPATIBLE, a RemoteException fails it with SERVICE_INVALID, and true lets it
    // succeed.
    assertEquals(PortalTaskException.SERVICE_INCOMPATIBLE,
        errorCode(client(binder -> false, new PortalClient.Options()).binder()));
    assertEquals(PortalTaskException.SERVICE_INVALID,
        errorCode(client(binder -> { throw new RemoteException(); }, new PortalClient.Options()).binder()));
    assertTrue(Await.done(client(binder -> true, new PortalClient.Options()).binder()).isSuccessful());
  }

  @Test
  public void noMatchingServiceFailsQueuedWork() {
    // No service in the device package answers this action, so the bind cannot resolve and queued
    // work fails instead of waiting.
    Client client = new Client(mContext, "com.example.NO_SUCH_SERVICE", null, new PortalClient.Options());
    assertEquals(PortalTaskException.SERVICE_INVALID, errorCode(client.binder()));
  }

  @Test
  public void bindingDiedAndNullBinderFailQueuedWork() {
    // the service answers the bind without a binder, so the transactions stay queued
    StandInDevice.answerBind(StandInDevice.CALLING_SERVICE, StandInDevice.ACTION_BIND_PORTAL_VC_SERVICE, null);
    Client client = client(null, new PortalClient.Options());
    Task<IBinder> first = client.binder();
    // The system reports the binding as dead; the queued task fails with SERVICE_BINDING_DIED and
    // the listener then hears "unbound".
    connection().onBindingDied(StandInDevice.CALLING_SERVICE);
    assertEquals(PortalTaskException.SERVICE_BINDING_DIED, errorCode(first));
    Await.until(() -> mConnection.contains("unbound"));

    Task<IBinder> second = client.binder();
    // A new transaction after the unbind makes a fresh binding; waiting for exactly one connection
    // shows that the dead one was removed.
    Await.until(() -> mApp.getBoundServiceConnections().size() == 1);
    mApp.getBoundServiceConnections().get(0).onNullBinding(StandInDevice.CALLING_SERVICE);
    assertEquals(PortalTaskException.SERVICE_INVALID, errorCode(second));
  }

  @Test
  public void destroyFailsQueuedAndLaterTransactions() {
    StandInDevice.answerBind(StandInDevice.CALLING_SERVICE, StandInDevice.ACTION_BIND_PORTAL_VC_SERVICE, null);
    Client client = client(null, new PortalClient.Options());
    Task<IBinder> queued = client.binder();
    // Waits for the bind so that destroy meets a client that holds both a binding and queued work.
    connection();

    client.destroy();
    assertEquals(PortalTaskException.CLIENT_DESTROYED, errorCode(queued));
    Await.until(() -> mConnection.contains("unbound"));
    // After destroy, new transactions fail at once with the same code instead of binding again.
    assertEquals(PortalTaskException.CLIENT_DESTROYED, errorCode(client.binder()));
  }

  @Test
  public void connectionListenerHearsSuspensionAndIdleUnbind() {
    Client client = client(null, new PortalClient.Options().disconnectOnEmptyTransactionQueue());
    Await.done(client.binder());
    // A service disconnect only suspends the connection; the client stays bound, which is why
    // "unbound" is still absent.
    connection().onServiceDisconnected(StandInDevice.CALLING_SERVICE);
    Await.until(() -> mConnection.contains("suspended"));
    assertFalse(mConnection.contains("unbound"));

    // With disconnectOnEmptyTransactionQueue set and nothing queued, advancing the main looper by
    // 21 seconds is enough here for the client to unbind.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
    Await.until(() -> mConnection.contains("unbound"));
    assertEquals(List.of("connected", "suspended", "unbound"), mConnection);
  }
}
