/*
 * Wraps a DynamicResponse as an Android Parcelable for Parceler. writeToParcel() writes the video
 * list and then baseURL, and the parcel constructor reads them back in exactly that order, with
 * readVideoData() and writeVideoData() handling each VideoData. Each collection is preceded by its
 * size, with -1 standing for null, so an empty collection comes back empty rather than null. A
 * change to the write order must be mirrored in the read path.
 */
package com.dalnoren.player.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.ParcelWrapper;

public class DynamicResponse$$Parcelable
    implements Parcelable, ParcelWrapper<DynamicResponse> {
  /**
   * The wrapped object, set by either constructor and returned as the same instance by
   * getParcel().
   */
  private DynamicResponse dynamicResponse;

  public DynamicResponse$$Parcelable(DynamicResponse dynamicResponse) {
    this.dynamicResponse = dynamicResponse;
  }

  @SuppressWarnings("ConstantConditions")
  @Override public DynamicResponse getParcel() {
    return dynamicResponse;
  }

  /**
   * Android looks up this public static field named CREATOR to rebuild wrappers from a parcel.
   */
  public static final DynamicResponseCreator CREATOR = new DynamicResponseCreator();

  /**
   * Reads in writeToParcel()'s order: the video count, then a presence marker and the fields for
   * each video, then baseURL.
   */
  public DynamicResponse$$Parcelable(Parcel parcel) {
    dynamicResponse = new DynamicResponse();
    int videoCount = parcel.readInt();
    // A count of -1 means the writer saw a null list; a count of 0 gives an empty list.
    if(videoCount < 0) {
      dynamicResponse.videos = null;
    } else {
      dynamicResponse.videos = new ArrayList<VideoData>();
      for(int i = 0; i < videoCount; i++) {
        VideoData videoData;
        // Marker per element: the writer emits -1 for a null entry and 1 before a present one.
        if(parcel.readInt() == -1) {
          videoData = null;
        } else {
          videoData = readVideoData(parcel);
        }
        dynamicResponse.videos.add(videoData);
      }
    }
    dynamicResponse.baseURL = parcel.readString();
  }

  /**
   * Reads one VideoData's fields in writeVideoData()'s order: subtitles, title pairs, infotitles,
   * the nested videos map, slug, initialYaw. This layout matches VideoData$$Parcelable's.
   */
  private VideoData readVideoData(Parcel parcel) {
    VideoData videoData = new VideoData();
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
        // Java evaluates the arguments left to right, so the key string is read before its value
        // string, matching the writer.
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
    int videoCount = parcel.readInt();
    if(videoCount < 0) {
      videoData.videos = null;
    } else {
      videoData.videos = new HashMap<String, HashMap<String, ArrayList<Integer>>>();
      for(int i = 0; i < videoCount; i++) {
        String outerKey = parcel.readString();
        // The nested map stores a size at each level: the outer key and inner-map size, then each
        // inner key with its list size and values.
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
                // Each Integer carries its own marker, -1 for null or 1 followed by the value, so
                // an element takes one or two ints.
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
    // Read last because it is written last; a read out of position would misalign every later
    // value.
    videoData.initialYaw = parcel.readFloat();
    return videoData;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A null list writes -1; a list holding one null entry writes 1, -1.
    if(dynamicResponse.videos == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(dynamicResponse.videos.size());
      for(VideoData videoData : dynamicResponse.videos) {
        if(videoData == null) {
          parcel.writeInt(-1);
        } else {
          parcel.writeInt(1);
          writeVideoData(videoData, parcel, flags);
        }
      }
    }
    parcel.writeString(dynamicResponse.baseURL);
  }

  private void writeVideoData(VideoData videoData, Parcel parcel, int flags) {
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
      // Example: {"a": {"b": [5, null]}} writes 1, "a", 1, "b", 2, 1, 5, -1.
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
    // Zero, because only ints, strings and floats are written and no file descriptors.
    return 0;
  }
}
