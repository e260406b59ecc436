/*
 * Drives PanoramaActivity with a shadow media player registered for the video URL. Playback
 * advances through main-looper time, and frames are drawn by calling onDrawFrame directly, as the
 * GL thread would. The main test walks through several steps in order. Playback starts by itself,
 * and a touch brings up the controls. A pause and a seek follow, then captions load from the
 * Loopback server, the title fades, the controls hide, and completion closes the screen. Other
 * tests check that an unopenable video finishes the activity, that an error prepares the video
 * again, and that the private quaternion blend takes the shorter arc.
 */
package com.dalnoren.player.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dalnoren.player.Loopback;
import com.dalnoren.player.model.VideoData;
import com.dalnoren.player.view.PanoramaView;
import com.dalnoren.polarsea.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The flat 360 player, started from the manifest with a video's extras. */
@RunWith(RobolectricTestRunner.class)
public class PanoramaActivityTest {

    /**
     * The same string is the key for the shadow player's media info and the url extra the activity
     * opens.
     */
    static final String URL = "http://media.example/permanent/future/polar-sea/mobile/aurora/en/1920.mp4";
    ShadowMediaPlayer media;
    /**
     * Each drawn frame's playback time, in seconds, in the order reported.
     */
    final List<Double> reported = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Loopback.start();
        // Keeps the shadow of the most recently created player, so tests can read its state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
    }

    PanoramaActivity start(ShadowMediaPlayer.MediaInfo info) throws Exception {
        // MediaInfo(10000, 500) in the callers means a 10 s video that prepares after 500 ms; the
        // info must be registered before the activity opens the URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), info);
        VideoData data = new VideoData();
        data.slug = "aurora";
        data.initialYaw = 90f;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramaActivity.class)
                .putExtra("url", URL).putExtra("slug", "aurora").putExtra("video_data", Parcels.wrap(data));
        PanoramaActivity activity = Robolectric.buildActivity(PanoramaActivity.class, intent).setup().get();
        // Collects the time the view hands to its frame listener on each drawn frame.
        activity.panoramaView.setPlaybackOptions(reported::add);
        activity.panoramaView.onSurfaceCreated(null, null); // as the GL thread does
        // Playback must begin without any start call from the test.
        assertTrue("playback starts by itself", Loopback.await(activity::isPlaying, 5000));
        return activity;
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void drawFrame(PanoramaActivity activity) {
        activity.panoramaView.onDrawFrame(null);
        // The short idle lets work posted by the frame run on the main looper.
        idle(10);
    }

    void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down and up are sent as separate events at point 10,10 with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void playsCaptionsFadesTitleControlsAndClosesAtTheEnd() throws Exception {
        PanoramaActivity activity = start(new ShadowMediaPlayer.MediaInfo(10000, 500));
        idle(300);
        int position = activity.getCurrentPosition();
        activity.panoramaView.onDrawFrame(null);
        // At least 300 ms of looper time has played since playback began.
        assertTrue(position >= 300);
        // The frame reports the same position in seconds exactly, so 350 ms would appear as 0.35.
        assertEquals(position / 1000.0, reported.get(reported.size() - 1), 0);
        idle(10);
        // The title is still fully opaque early in playback.
        assertEquals(1f, activity.titleView.getAlpha(), 0f);

        // A touch on the view shows the controls in the anchor layout; they hide 3 s later.
        touch(activity.panoramaView, MotionEvent.ACTION_DOWN);
        touch(activity.panoramaView, MotionEvent.ACTION_UP);
        // The touch has moved the controls into the anchor layout.
        assertSame(activity.findViewById(R.id.anchor_layout), activity.overlay.getParent());
        assertEquals(View.VISIBLE, activity.overlay.getVisibility());

        // Pause, then seek to 5.5 s as a drag of the seek bar does.
        activity.overlay.findViewById(R.id.controls_play).performClick();
        assertFalse(activity.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());
        SeekBar seekBar = activity.overlay.findViewById(R.id.controls_seek);
        // Calling the listener with fromUser true imitates a drag: 550 thousandths of 10,000 ms is
        // 5,500 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 550, true);
        idle(10);
        assertEquals(5500, activity.getCurrentPosition());

        // The captions arrive from the server; at 5.5 s the due subtitle shows, the title half faded.
        String due = "Northern lights rise at midnight.";
        // Each poll draws a frame, since the caption text only changes when a frame is drawn after
        // the captions have loaded.
        assertTrue(Loopback.await(() -> {
            drawFrame(activity);
            return due.contentEquals(activity.subtitles.getText());
        }, 5000));
        assertEquals("", activity.infoTitles.getText().toString());
        // At 5.5 s the title is expected to be drawn at exactly half opacity.
        assertEquals(0.5f, activity.titleView.getAlpha(), 1e-6f);
        assertEquals(View.VISIBLE, activity.titleView.getVisibility());

        activity.overlay.findViewById(R.id.controls_play).performClick();
        assertTrue(activity.isPlaying());
        // Three seconds of idle after resuming outlast the controls' hide delay.
        idle(3000);
        assertEquals(View.GONE, activity.overlay.getVisibility());
        drawFrame(activity);
        assertEquals(View.GONE, activity.titleView.getVisibility());
        // Later frames hide the title and show the info line instead.
        assertEquals("-24 C", activity.infoTitles.getText().toString());

        // Playback resumed at 5.5 s, and 3 s, 10 ms and now 2 s more reach 10.51 s, past the 10 s
        // duration, so completion fires.
        idle(2000);
        assertTrue("completion closes the screen", activity.isFinishing());
    }

    @Test
    public void aVideoThatCannotBeOpenedClosesTheScreen() {
        // With no url extra the activity has nothing to open and is expected to finish during
        // setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramaActivity.class).putExtra("slug", "aurora");
        assertTrue(Robolectric.buildActivity(PanoramaActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void theHeadBlendTakesTheShorterArc() throws Exception {
        PanoramaView view = new PanoramaView(RuntimeEnvironment.getApplication(), null);
        // The blend method is private, so it is reached by reflection.
        Method slerp = PanoramaView.class.getDeclaredMethod("slerpQuaternions", float[].class, float[].class, float.class);
        slerp.setAccessible(true);
        // Halfway from no turn to a 200 degree turn about z (that is, -160 degrees) is -80 degrees.
        double half = Math.toRadians(100);
        float[] q = (float[]) slerp.invoke(view, new float[] {0, 0, 0, 1},
                new float[] {0, 0, (float) Math.sin(half), (float) Math.cos(half)}, 0.5f);
        // For a turn about z, q[2] / q[3] equals tan of half the angle. Going -80 degrees gives
        // -tan 40, while the long way, +100 degrees, would give +tan 50.
        assertEquals(-Math.tan(Math.toRadians(40)), q[2] / q[3], 1e-4);
    }

    @Test
    public void anErrorPreparesTheVideoAgain() throws Exception {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 500);
        // The shadow player raises an unknown error once playback reaches 1 s.
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        PanoramaActivity activity = start(info);
        // 1.1 s of idle passes the 1 s error point.
        idle(1100);
        assertFalse(activity.isPlaying());
        // The error is expected to lead to a fresh prepare, not to closing the screen.
        assertEquals(ShadowMediaPlayer.State.PREPARING, media.getState());
        assertTrue(Loopback.await(activity::isPlaying, 5000));
        // Recovery resumes playback and leaves the activity open.
        assertFalse(activity.isFinishing());
    }
}
