/*
 * Wraps a Bundle of session properties keyed by name so that it can be passed as a Parcelable,
 * with a copy constructor and a check by name. Parceling writes only the bundle, and the Parcel
 * constructor reads it back with this class's loader.
 */
package com.facebook.portal.smartcamera.base.type;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Session properties held in a Bundle, keyed by property name.
 */
public class SessionPropertiesBundle implements Parcelable {
  /**
   * The same mutable bundle is handed out by getData, so changes made through it go straight into
   * this object.
   */
  private final Bundle mData;

  public SessionPropertiesBundle() {
    mData = new Bundle(getClass().getClassLoader());
  }

  /**
   * Bundle's copy constructor makes a shallow copy: replacing a property in the copy leaves the
   * original alone, but mutable values stay shared.
   */
  public SessionPropertiesBundle(final SessionPropertiesBundle metadataBundle) {
    mData = new Bundle(metadataBundle.getData());
  }

  protected SessionPropertiesBundle(final Parcel in) {
    mData = in.readBundle(getClass().getClassLoader());
  }

  /**
   * True even for a property stored with a null value.
   */
  public boolean containsSessionProperty(final String sessionPropertyName) {
    return mData.containsKey(sessionPropertyName);
  }

  public Bundle getData() {
    return mData;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The bundle is the parcel's only content, matching the single readBundle in the Parcel
    // constructor.
    dest.writeBundle(mData);
  }

  public static final Creator<SessionPropertiesBundle> CREATOR =
      new Creator<SessionPropertiesBundle>() {
        @Override
        public SessionPropertiesBundle createFromParcel(Parcel in) {
          return new SessionPropertiesBundle(in);
        }

        @Override
        public SessionPropertiesBundle[] newArray(int size) {
          return new SessionPropertiesBundle[size];
        }
      };
}
