/*
 * Wraps an Android Bundle, keyed by topic names, as the Parcelable payload passed to
 * IStreamingMetadataReceiver.onUpdate. writeToParcel writes the bundle into the parcel, and
 * CREATOR rebuilds it through the Parcel constructor.
 */
package com.facebook.portal.smartcamera.metadata;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class MetadataBundle implements Parcelable {

  private final Bundle mData;

  public MetadataBundle() {
    mData = new Bundle(getClass().getClassLoader());
  }

  public MetadataBundle(MetadataBundle metadataBundle) {
    mData = new Bundle(metadataBundle.getData());
  }

  protected MetadataBundle(Parcel in) {
    // Uses this class's loader so that Parcelable values stored in the bundle can be recreated
    // when read.
    mData = in.readBundle(getClass().getClassLoader());
  }

  public boolean containsTopic(Topic<?> topic) {
    return mData.containsKey(topic.getName());
  }

  /**
   * Returns the internal Bundle itself, so writes through it change this instance.
   */
  public Bundle getData() {
    return mData;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeBundle(mData);
  }

  public static final Creator<MetadataBundle> CREATOR = new Creator<MetadataBundle>() {
    @Override
    public MetadataBundle createFromParcel(Parcel in) {
      return new MetadataBundle(in);
    }

    @Override
    public MetadataBundle[] newArray(int size) {
      return new MetadataBundle[size];
    }
  };

}
