/*
 * Calls each smart-camera binder interface through the proxy made by Stub.asInterface, so every
 * argument is written to a Parcel and read back by the stub, as a call from another process would
 * be. Each stub returns null from queryLocalInterface; otherwise asInterface would hand back the
 * stub itself and no parcelling would happen. Whatever the stubs receive is appended to mReceived
 * in call order.
 */
package com.facebook.portal.smartcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.RectF;
import android.os.IBinder;
import android.os.IInterface;

import com.facebook.portal.smartcamera.control.IAvailabilityListener;
import com.facebook.portal.smartcamera.control.IControlStateCallback;
import com.facebook.portal.smartcamera.metadata.IStreamingMetadataReceiver;
import com.facebook.portal.smartcamera.metadata.MetadataBundle;
import com.facebook.portal.smartcamera.metadata.Topic;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each interface is called through its Proxy, as from another process, and reaches its Stub. */
@RunWith(RobolectricTestRunner.class)
public class SmartCameraBinderTest {
  /**
   * JUnit makes a new test instance per test, so each test starts with an empty list.
   */
  private final List<Object> mReceived = new ArrayList<>();

  @Test
  public void availabilityListenerAcrossABinder() throws Exception {
    IAvailabilityListener.Stub stub = new IAvailabilityListener.Stub() {
      @Override public void onAvailabilityChange(boolean available) {
        mReceived.add(available);
      }
      // With no local interface found, asInterface wraps the binder in a proxy.
      @Override public IInterface queryLocalInterface(String descriptor) {
        return null;
      }
    };
    IAvailabilityListener proxy = IAvailabilityListener.Stub.asInterface(stub);
    // A different object from the stub shows the calls really go through the proxy.
    assertNotSame(stub, proxy);

    proxy.onAvailabilityChange(true);
    proxy.onAvailabilityChange(false);
    assertEquals(List.of(true, false), mReceived);
    // The proxy's binder is the stub itself.
    assertSame(stub, proxy.asBinder());
  }

  @Test
  public void controlStateCallbackAcrossABinder() throws Exception {
    IControlStateCallback.Stub stub = new IControlStateCallback.Stub() {
      @Override public void onDisconnected() {
        mReceived.add("disconnected");
      }
      @Override public IInterface queryLocalInterface(String descriptor) {
        return null;
      }
    };
    IControlStateCallback.Stub.asInterface(stub).onDisconnected();
    assertEquals(List.of("disconnected"), mReceived);
    // The stub answers with the interface's descriptor.
    assertEquals(IControlStateCallback.DESCRIPTOR, ((IBinder) stub).getInterfaceDescriptor());
  }

  @Test
  public void streamingMetadataReceiverGetsACopyOfTheBundle() throws Exception {
    IStreamingMetadataReceiver.Stub stub = new IStreamingMetadataReceiver.Stub() {
      @Override public void onUpdate(MetadataBundle delta) {
        mReceived.add(delta);
      }
      @Override public IInterface queryLocalInterface(String descriptor) {
        return null;
      }
    };
    MetadataBundle delta = new MetadataBundle();
    Topic.Frame.Crop.write(delta, new RectF(0f, 0f, 1f, 1f));

    IStreamingMetadataReceiver.Stub.asInterface(stub).onUpdate(delta);
    // A null bundle is also carried across and arrives as null.
    IStreamingMetadataReceiver.Stub.asInterface(stub).onUpdate(null);

    assertEquals(2, mReceived.size());
    MetadataBundle received = (MetadataBundle) mReceived.get(0);
    // The stub gets a different object with an equal crop, so the bundle went through a Parcel
    // instead of being passed by reference.
    assertNotSame(delta, received);
    assertEquals(new RectF(0f, 0f, 1f, 1f), Topic.Frame.Crop.read(received));
    assertEquals(null, mReceived.get(1));
  }
}
