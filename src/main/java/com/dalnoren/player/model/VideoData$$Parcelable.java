/*
 * Wraps a single VideoData as an Android Parcelable for Parceler. writeToParcel() writes
 * subtitles, title, infotitles, the nested videos map, slug and initialYaw in that order, and the
 * parcel constructor reads them back in the same order. Each collection is prefixed with its size,
 * with -1 meaning null, so null and empty stay distinct after a round trip. This layout matches
 * the one DynamicResponse$$Parcelable uses for each embedded video, so any new field must be added
 * to both together.
 */
package com.dalnoren.player.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.ParcelWrapper;

public class VideoData$$Parcelable
    implements Parcelable, ParcelWrapper<VideoData> {
  /**
   * The wrapped model, returned as the same instance by getParcel().
   */
  private VideoData videoData;

  public VideoData$$Parcelable(VideoData videoData) {
    this.videoData = videoData;
  }

  @SuppressWarnings("ConstantConditions")
  @Override public VideoData getParcel() {
    return videoData;
  }

  /**
   * The public static CREATOR that Android requires to rebuild this wrapper from a parcel.
   */
  public static final VideoDataCreator CREATOR = new VideoDataCreator();

  /**
   * Reads fields in writeToParcel()'s order; any mismatch shifts every later read.
   */
  public VideoData$$Parcelable(Parcel parcel) {
    videoData = new VideoData();
    // A negative count restores null; 0 restores an empty list.
    int subtitleCount = parcel.readInt();
    if(subtitleCount < 0) {
      videoData.subtitles = null;
    } else {
      videoData.subtitles = new ArrayList<String>();
      for(int i = 0; i < subtitleCount; i++) {
        videoData.subtitles.add(parcel.readString());
      }
    }
    int titleCount = parcel.readInt();
    if(titleCount < 0) {
      videoData.title = null;
    } else {
      videoData.title = new HashMap<String, String>();
      for(int i = 0; i < titleCount; i++) {
        // The key string is read before its value string because Java evaluates arguments left to
        // right.
        videoData.title.put(parcel.readString(), parcel.readString());
      }
    }
    int infotitleCount = parcel.readInt();
    if(infotitleCount < 0) {
      videoData.infotitles = null;
    } else {
      videoData.infotitles = new ArrayList<String>();
      for(int i = 0; i < infotitleCount; i++) {
        videoData.infotitles.add(parcel.readString());
      }
    }
    // Three levels, each prefixed by its size: outer key with inner-map size, inner key with list
    // size, then the marked Integers.
    int videoCount = parcel.readInt();
    if(videoCount < 0) {
      videoData.videos = null;
    } else {
      videoData.videos = new HashMap<String, HashMap<String, ArrayList<Integer>>>();
      for(int i = 0; i < videoCount; i++) {
        String outerKey = parcel.readString();
        int innerCount = parcel.readInt();
        if(innerCount < 0) {
          videoData.videos.put(outerKey, null);
        } else {
          videoData.videos.put(outerKey, new HashMap<String, ArrayList<Integer>>());
          for(int j = 0; j < innerCount; j++) {
            String innerKey = parcel.readString();
            int valueCount = parcel.readInt();
            if(valueCount < 0) {
              videoData.videos.get(outerKey).put(innerKey, null);
            } else {
              videoData.videos.get(outerKey).put(innerKey, new ArrayList<Integer>());
              for(int k = 0; k < valueCount; k++) {
                Integer value;
                // A marker int precedes each element: a negative marker means null, otherwise the
                // next int is the value.
                if(parcel.readInt() < 0) {
                  value = null;
                } else {
                  value = parcel.readInt();
                }
                videoData.videos.get(outerKey).get(innerKey).add(value);
              }
            }
          }
        }
      }
    }
    videoData.slug = parcel.readString();
    // A primitive float has no null marker; it is always written and read.
    videoData.initialYaw = parcel.readFloat();
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    if(videoData.subtitles == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(videoData.subtitles.size());
      for(String subtitle : videoData.subtitles) {
        parcel.writeString(subtitle);
      }
    }
    if(videoData.title == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(videoData.title.size());
      for(Map.Entry<String, String> entry : videoData.title.entrySet()) {
        parcel.writeString(entry.getKey());
        parcel.writeString(entry.getValue());
      }
    }
    if(videoData.infotitles == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(videoData.infotitles.size());
      for(String infotitle : videoData.infotitles) {
        parcel.writeString(infotitle);
      }
    }
    if(videoData.videos == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(videoData.videos.size());
      // Example: videos {"hd": {"x": [7]}} writes 1, "hd", 1, "x", 1, 1, 7.
      for(Map.Entry<String, HashMap<String, ArrayList<Integer>>> outerEntry : videoData.videos.entrySet()) {
        parcel.writeString(outerEntry.getKey());
        if(outerEntry.getValue() == null) {
          parcel.writeInt(-1);
        } else {
          parcel.writeInt(outerEntry.getValue().size());
          for(Map.Entry<String, ArrayList<Integer>> innerEntry : outerEntry.getValue().entrySet()) {
            parcel.writeString(innerEntry.getKey());
            if(innerEntry.getValue() == null) {
              parcel.writeInt(-1);
            } else {
              parcel.writeInt(innerEntry.getValue().size());
              for(Integer value : innerEntry.getValue()) {
                // Writes -1 for null and 1 before a value, so the reader's marker check lines up.
                if(value == null) {
                  parcel.writeInt(-1);
                } else {
                  parcel.writeInt(1);
                  parcel.writeInt(value);
                }
              }
            }
          }
        }
      }
    }
    parcel.writeString(videoData.slug);
    parcel.writeFloat(videoData.initialYaw);
  }

  @Override
  public int describeContents() {
    // Zero, because no file descriptors are written.
    return 0;
  }
}
