package com.dalnoren.player.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Android's Parcelable.Creator for DynamicResponse$$Parcelable: it rebuilds one wrapper through
 * the parcel constructor, or allocates an empty array of the given size.
 */
final class DynamicResponseCreator
    implements Parcelable.Creator<DynamicResponse$$Parcelable> {
  @Override
  public DynamicResponse$$Parcelable createFromParcel(Parcel parcel) {
    return new DynamicResponse$$Parcelable(parcel);
  }

  @Override
  public DynamicResponse$$Parcelable[] newArray(int size) {
    return new DynamicResponse$$Parcelable[size];
  }
}
