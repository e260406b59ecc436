/*
 * Robolectric tests of the app's sections against the local server that Loopback starts before
 * each test. The list section must load four videos, label them and fetch their thumbnails.
 * Depending on the tapped row, it opens a browser, the simple player, the panorama player, or the
 * VR player once the settings switch has set vr_mode. Further tests check that a failed reload
 * keeps the loaded rows, that credits and about load their asset pages, and that the simple player
 * finishes when playback completes.
 */
package com.dalnoren.player.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalnoren.player.Loopback;
import com.dalnoren.player.model.PolarSeaAPI;
import com.dalnoren.player.model.VideoData;
import com.dalnoren.polarsea.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    static final String MOBILE = "http://media.example/permanent/future/polar-sea/mobile/";

    @Before
    public void serve() throws Exception {
        Loopback.start();
    }

    /**
     * Finds the list fragment in the container and blocks until its adapter holds four rows,
     * failing after 10000 ms; taps only work after this, since an empty adapter has no rows to
     * click.
     */
    private static VideoListFragment loadedList(MainActivity activity) throws Exception {
        VideoListFragment list = (VideoListFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(Loopback.await(() -> list.adapter.getCount() == 4, 10000));
        return list;
    }

    /**
     * Clicks a row with no view, using the row as both position and id, and returns the intent the
     * click started; Robolectric's getNextStartedActivity takes that intent off the queue, so each
     * tap sees its own intent.
     */
    private static Intent tap(MainActivity activity, VideoListFragment list, int row) {
        list.listView.performItemClick(null, row, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listLoadsFromTheServerAndEachKindOpensItsScreen() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        VideoListFragment list = loadedList(activity);

        // The taps below rely on this order: row 0 is the intro, rows 1 and 2 are videos and row 3
        // is the web link.
        String[] slugs = {"vrintro", "aurora", "icebreaker", "polarsea"};
        for (int i = 0; i < slugs.length; i++) assertEquals(slugs[i], list.adapter.getItem(i).slug);
        TextView label = list.adapter.getView(1, null, list.listView).findViewById(R.id.video_label);
        assertEquals("Aurora Night", label.getText().toString());
        // Thumbnails load asynchronously, so the test waits until the server has logged the
        // request for aurora's 640 image.
        assertTrue(Loopback.await(() -> Loopback.requests.contains("/permanent/future/polar-sea/mobile/aurora/640.jpg"), 10000));

        Intent web = tap(activity, list, 3);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://www.project.example/"), web.getData());

        Intent intro = tap(activity, list, 0);
        assertEquals(SimplePlayerActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(MOBILE + "vrintro/en/master.m3u8", intro.getStringExtra("url"));

        Intent video = tap(activity, list, 1);
        assertEquals(PanoramaActivity.class.getName(), video.getComponent().getClassName());
        // A video row passes the English 1920 mp4 url, the slug and the whole VideoData as a
        // parcel, whose title and videos must equal the adapter's item and whose initial yaw must
        // be 90.
        assertEquals(MOBILE + "aurora/en/1920.mp4", video.getStringExtra("url"));
        assertEquals("aurora", video.getStringExtra("slug"));
        VideoData data = Parcels.unwrap(video.getParcelableExtra("video_data"));
        assertEquals(list.adapter.getItem(1).title, data.title);
        assertEquals(list.adapter.getItem(1).videos, data.videos);
        assertEquals(90.0f, data.initialYaw, 0);

        // The settings switch saves vr_mode; a video then opens the VR player.
        MainActivityTest.pick(activity, 1);
        Switch vr = activity.findViewById(R.id.vr_mode_switch);
        vr.performClick();
        assertTrue(activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("vr_mode", false));
        // Back on section 0, the list is looked up and awaited again before tapping row 2, which
        // now opens the VR player instead of PanoramaActivity.
        MainActivityTest.pick(activity, 0);
        assertEquals(PanoramaActivityVR.class.getName(), tap(activity, loadedList(activity), 2).getComponent().getClassName());
    }

    @Test
    public void listKeepsItsContentsWhenTheServerCannotBeReached() throws Exception {
        VideoListFragment list = loadedList(MainActivityTest.launch());
        // Points the fragment's API at a local endpoint the test expects to be unreachable, so the
        // next episodes call fails.
        list.api = new RestAdapter.Builder().setEndpoint("http://127.0.0.1:9").build().create(PolarSeaAPI.class);
        final RetrofitError[] failure = new RetrofitError[1];
        // The subclass first runs the real failure handling through super, then records the error
        // so the test can wait for it.
        list.api.episodes(new EpisodesCallback(list) {
            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                failure[0] = error;
            }
        });
        assertTrue(Loopback.await(() -> failure[0] != null, 10000));
        assertEquals(4, list.adapter.getCount());
        assertEquals("polarsea", list.adapter.getItem(3).slug);
    }

    @Test
    public void creditsAndAboutShowTheirAssetPages() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        String[] pages = {"credits-en.html", "about-en.html"};
        for (int i = 0; i < 2; i++) {
            MainActivityTest.pick(activity, 2 + i);
            WebView web = activity.findViewById(R.id.text_container);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
            // Opening the asset throws if the page is not packaged, so this checks that the file
            // exists and not only its url.
            activity.getAssets().open(pages[i]).close();
        }
    }

    @Test
    public void simplePlayerPlaysItsUrlAndClosesAtTheEnd() {
        String url = MOBILE + "vrintro/en/master.m3u8";
        SimplePlayerActivity player = Robolectric.buildActivity(SimplePlayerActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(url, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Fires completion with a null player; that alone must finish the activity.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
