/*
 * Round-trips VideoData and DynamicResponse through a real Parcel with Parceler's wrap and unwrap,
 * then compares every field. The sample data mixes null list elements, null map values and an
 * unset field, so nulls must survive at every level.
 */
package com.dalnoren.player.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** VideoData and DynamicResponse cross a real Parcel through their $$Parcelable classes. */
@RunWith(RobolectricTestRunner.class)
public class ParcelsTest {

    /**
     * Writes the wrapper with its class name, then rewinds to position 0 so the read starts at the
     * wrapper. It reads the wrapper back with this class's loader to find the generated
     * Parcelable, and recycles the parcel once the object is built, before unwrapping.
     */
    private static <T> T roundTrip(T value) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(Parcels.wrap(value), 0);
        parcel.setDataPosition(0);
        Parcelable read = parcel.readParcelable(ParcelsTest.class.getClassLoader());
        parcel.recycle();
        return Parcels.unwrap(read);
    }

    /**
     * The 640 entry, the de language and the middle list element are null on purpose, and
     * infotitles stays unset.
     */
    private static VideoData video(String slug) {
        VideoData data = new VideoData();
        data.slug = slug;
        data.initialYaw = 90.5f;
        data.title = new HashMap<>();
        data.title.put("en", "Aurora Night");
        data.subtitles = new ArrayList<>(Arrays.asList("en", "de"));
        data.videos = new HashMap<>();
        data.videos.put("en", new HashMap<>());
        data.videos.get("en").put("1920", new ArrayList<>(Arrays.asList(1920, null, 960)));
        data.videos.get("en").put("640", null);
        data.videos.put("de", null);
        return data;
    }

    private static void assertSameVideo(VideoData expected, VideoData actual) {
        assertEquals(expected.slug, actual.slug);
        // Maps and lists are compared with equals, so their nested contents must match and not
        // only their references; the yaw must match exactly.
        assertEquals(expected.initialYaw, actual.initialYaw, 0f);
        assertEquals(expected.title, actual.title);
        assertEquals(expected.subtitles, actual.subtitles);
        assertEquals(expected.videos, actual.videos);
        assertEquals(expected.infotitles, actual.infotitles);
    }

    @Test
    public void videoDataComesBackWhole() {
        VideoData data = video("aurora");
        assertSameVideo(data, roundTrip(data));
    }

    @Test
    public void dynamicResponseComesBackWholeWithItsNullEntries() {
        DynamicResponse response = new DynamicResponse();
        response.baseURL = "http://media.example/";
        response.videos = new ArrayList<>(Arrays.asList(video("aurora"), null, video("icebreaker")));
        DynamicResponse read = roundTrip(response);
        assertEquals(response.baseURL, read.baseURL);
        assertEquals(3, read.videos.size());
        assertSameVideo(response.videos.get(0), read.videos.get(0));
        assertNull(read.videos.get(1));
        assertSameVideo(response.videos.get(2), read.videos.get(2));

        // A response whose videos list was never set must come back null, not as an empty list.
        assertNull(roundTrip(new DynamicResponse()).videos);
    }
}
