/*
 * Represents a rotation by a multiple of 90 degrees and writes it to a Parcel as the constant's
 * ordinal.
 */
package com.facebook.portal.smartcamera.common.type;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes a rotation in 90 degree increments.
 */
public enum Rotation implements Parcelable {
  ROTATE_0,
  ROTATE_90,
  ROTATE_180,
  ROTATE_270;

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(ordinal());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<Rotation> CREATOR =
      new Creator<Rotation>() {
        @Override
        public Rotation createFromParcel(Parcel in) {
          // Indexes values() with the stored ordinal, so the order of the constants is the wire
          // format; an int outside 0 to 3 throws ArrayIndexOutOfBoundsException.
          return Rotation.values()[in.readInt()];
        }

        @Override
        public Rotation[] newArray(int size) {
          return new Rotation[size];
        }
      };
}
