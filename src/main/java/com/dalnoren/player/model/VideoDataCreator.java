package com.dalnoren.player.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Android's Parcelable.Creator for VideoData$$Parcelable: it builds one wrapper from a parcel or
 * an empty array of the given size.
 */
final class VideoDataCreator
    implements Parcelable.Creator<VideoData$$Parcelable> {
  @Override
  public VideoData$$Parcelable createFromParcel(Parcel parcel) {
    return new VideoData$$Parcelable(parcel);
  }

  @Override
  public VideoData$$Parcelable[] newArray(int size) {
    return new VideoData$$Parcelable[size];
  }
}
