/*
 * Robolectric tests of PanoramaRenderer's playback rules and of the quaternion math behind
 * PanoramaView's head rotation. Playback runs on Robolectric's shadow media player, whose prepare
 * finishes only as the paused main looper advances, so each test moves time forward through idle.
 * Play starts only when the player is prepared and initGl has made the video surface ready, in
 * either order.
 */
package com.dalnoren.player.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.Matrix;
import android.os.Looper;

import com.dalnoren.player.math.Matrix4;
import com.dalnoren.player.math.Quaternion;
import com.dalnoren.player.math.vector.Vector3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The renderer's play rules: a play request waits for the prepare and for the video surface. */
@RunWith(RobolectricTestRunner.class)
public class PanoramaRendererTest {

    static final String URL = "http://media.example/clip.mp4";
    PanoramaRenderer renderer;

    @Before
    public void setUp() {
        // Registers the URL with the shadow player as 10000 ms long and prepared 500 ms after the
        // prepare begins, so idle(600) is enough to finish it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 500));
        renderer = new PanoramaRenderer(RuntimeEnvironment.getApplication(), 64);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playRequestedBeforePrepareStartsOncePrepared() {
        renderer.initGl();
        renderer.setSource(URL);
        renderer.play();
        assertFalse(renderer.isPlaying());
        idle(600);
        assertTrue(renderer.isPlaying());
        idle(1000);
        // Playback began at 500 ms, when the prepare ended; after 600 + 1000 ms of looper time the
        // position is 1600 - 500 = 1100.
        assertEquals(1100, renderer.getCurrentPosition());
    }

    @Test
    public void playRequestedAfterPrepareWaitsForTheVideoSurface() {
        renderer.setSource(URL);
        idle(600);
        assertTrue(renderer.prepared);
        renderer.play();
        // Prepared but with no surface, the play request is only remembered; initGl below both
        // readies the video and starts it.
        assertFalse(renderer.isPlaying());
        renderer.initGl();
        assertTrue(renderer.isVideoReady());
        assertTrue(renderer.isPlaying());
    }

    @Test
    public void suspendGivesPlaybackBackAndReleaseWorksInEitherOrder() {
        renderer.initGl();
        renderer.setSource(URL);
        idle(600);
        renderer.play();
        renderer.suspend();
        assertFalse(renderer.isPlaying());
        renderer.resume();
        assertTrue(renderer.isPlaying());
        renderer.release();
        renderer.releasePlayer();
        assertFalse(renderer.isVideoReady());
        // After both releases, drawFrame must still return without error, and releasing again in
        // the other order must not throw.
        renderer.drawFrame(new float[16]);
        renderer.releasePlayer();
        renderer.release();
    }

    /** PanoramaView's head rotation: quaternion of the head matrix times the 90-degree X turn. */
    @Test
    public void headQuaternionTimesInitialTurnIsTheMatrixProduct() {
        float[][] heads = {new float[16], new float[16]};
        Matrix.setRotateM(heads[0], 0, 30f, 0f, 0f, 1f);
        Matrix.setRotateM(heads[1], 0, 150f, 1f, 2f, 3f);
        for (float[] head : heads) {
            float[] turn = new float[16], expected = new float[16], actual = new float[16];
            Matrix.setRotateM(turn, 0, 90f, 1f, 0f, 0f);
            Matrix.multiplyMM(expected, 0, head, 0, turn, 0);
            Matrix4 matrix = new Matrix4().setFromFloats(head);
            // Converts the head matrix to a quaternion, right-multiplies it by a 90-degree turn
            // about X and writes the result back into matrix; each element must match head times
            // turn from android.opengl.Matrix to within 1e-5.
            new Quaternion().setFromMatrix(matrix).multiply(new Quaternion(new Vector3(1, 0, 0), 90)).copyToMatrix(matrix);
            matrix.copyToFloats(actual);
            for (int i = 0; i < 16; i++) assertEquals(expected[i], actual[i], 1e-5f);
        }
    }
}
