package com.facebook.portal.calling.telephony.model;

import android.net.Uri;

/**
 * Identifies a VoIP stack by package name, with its derived name and telephony URI.
 */
public class VoipStackType {
  public final String packageName;
  public final String name;
  public final Uri telephonyUri;

  public VoipStackType(String packageName) {
    this.packageName = packageName;
    // The name serves as the account label and the tel: call address. For example, package a.b
    // gives tel:a.b.
    this.name = "tel:" + packageName;
    this.telephonyUri = Uri.parse(name);
  }
}
