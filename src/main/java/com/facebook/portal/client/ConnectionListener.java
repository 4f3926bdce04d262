package com.facebook.portal.client;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ConnectionListener {
  void onConnected();

  /**
   * This method will be called when binding is unbound.
   * The type of disconnection depends on disconnectionType:
   * - TYPE_UNBOUND indicates that binder can't be used anymore.
   * New client should be created for calling Binder
   * - TYPE_SUSPENDED indicates that binder is in disconnected state and will be reconnected soon
   */
  void onDisconnected(@DisconnectionType int disconnectionType);

  /**
   * Checked only at compile time by lint. SOURCE retention drops the annotation from class files.
   */
  @Retention(RetentionPolicy.SOURCE)
  @IntDef({
    DisconnectionType.TYPE_UNBOUND,
    DisconnectionType.TYPE_SUSPENDED,
  })
  @interface DisconnectionType {
    // TYPE_UNBOUND follows unbind, binding death, idle disconnect or destroy. TYPE_SUSPENDED
    // follows a service disconnect while still bound.
    int TYPE_UNBOUND = 1;
    int TYPE_SUSPENDED = 2;
  }
}
