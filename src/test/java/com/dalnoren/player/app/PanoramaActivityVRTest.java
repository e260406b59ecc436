package com.dalnoren.player.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.vrtoolkit.cardboard.CardboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanoramaActivityVRTest {

    private static final String URL = "http://media.example/permanent/future/polar-sea/mobile/aurora/en/1920.mp4";

    /** The text the overlay shows to one eye (0 left, 1 right). */
    private static String label(PanoramaActivityVR activity, int eye) {
        return ((TextView) ((ViewGroup) activity.overlay.getChildAt(eye)).getChildAt(1)).getText().toString();
    }

    @Test
    public void guidanceCountsDownThenPlaysAndCompletionLoadsTheVideoAgain() throws InterruptedException {
        // Frames (and the overlay's fade) run only as the clock moves, not all at once.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(2000, 300));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        // The head tracker follows the rotation-vector sensor, as on a device.
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        Sensor rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        sensors.addSensor(rotationVector);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramaActivityVR.class)
                .putExtra("url", URL).putExtra("slug", "aurora");
        PanoramaActivityVR activity = Robolectric.buildActivity(PanoramaActivityVR.class, intent).setup().get();

        // As the GL thread would: the surface is created and sized, then frames 50 ms apart (the
        // guidance times its steps with System.currentTimeMillis, so real time passes too), while
        // the head turns half a degree a frame about the vertical axis.
        CardboardView view = activity.getCardboardView();
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 1920, 1080);
        List<String> shown = new ArrayList<>(Arrays.asList(""));
        for (int i = 0; i < 300 && player[0].getState() != ShadowMediaPlayer.State.STARTED; i++) {
            double half = Math.toRadians(0.25 * i);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotationVector,
                    new float[] {0, (float) Math.sin(half), 0, (float) Math.cos(half)}).build());
            view.onDrawFrame(null);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            String text = label(activity, 0);
            assertEquals(text, label(activity, 1));
            if (!text.equals(shown.get(shown.size() - 1))) shown.add(text);
        }
        assertEquals(Arrays.asList("", "Look FORWARD to\nplay video", "Playing in 5s", "Playing in 4s", "Playing in 3s", "Playing in 2s",
                "Playing in 1s", ""), shown);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

        // Completion loads the video again: the player is prepared anew, not left completed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(ShadowMediaPlayer.State.PREPARED, player[0].getState());
        assertEquals(DataSource.toDataSource(URL), player[0].getDataSource());
    }
}
