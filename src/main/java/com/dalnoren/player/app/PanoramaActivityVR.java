/*
 * Cardboard stereo player for one panorama video, whose URL and slug come from the intent extras.
 * Once the GL surface exists, the renderer is initialised and the source loaded. On each frame,
 * onNewFrame does nothing while playing; once the video is ready and paused it steps a guidance
 * state machine and a look-zone check, which post overlay messages and start playback after a
 * countdown. onDrawEye renders the video for each eye using the Cardboard eye and projection
 * matrices.
 */
package com.dalnoren.player.app;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.ProgressBar;

import com.facebook.AppEventsLogger;
import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.EyeTransform;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;
import com.dalnoren.player.fullscreen.PanoramaRenderer;
import com.dalnoren.polarsea.R;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Cardboard VR video playback, guided by on-screen messages that depend on where the user looks.
 */
public class PanoramaActivityVR extends CardboardActivity implements CardboardView.StereoRenderer {

    private static final float ANGLE_THRESHOLD_SIN = (float) Math.sin(Math.toRadians(20));
    private static final float EDGE_THRESHOLD_SIN = (float) Math.sin(Math.toRadians(20));

    /**
     * Distance the model is moved along negative x in onSurfaceCreated.
     */
    private float eyeOffset = 12.0f;

    /**
     * Wall-clock milliseconds of the last guidance change, and -1 until a frame sets it. The wait
     * steps measure against it.
     */
    long lastChangeTime;

    private PanoramaRenderer controller;
    ProgressBar progressBar;

    private Handler handler = new Handler();

    /**
     * The matrices used throughout the computation.
     */
    private float[] modelMatrix;
    private float[] viewMatrix;
    private float[] spareMatrix;
    private float[] headViewMatrix;
    private float[] modelViewProjection;
    private float[] modelView;
    private float[] lookAtMatrix;

    private Vibrator vibrator;
    CardboardOverlayView overlay;

    /**
     * Seconds left before playback; it drops by one each time the 1 s countdown hold ends.
     */
    private int countdownSeconds = 5;

    @Override
    public void onCardboardTrigger() {
    }


    private String videoUrl;
    private String slug;

    /**
     * Starts the video player.
     */
    final void loadVideo() {
        // A source that fails to open is logged and ends the activity.
        try {
            controller.setSource(videoUrl);
        } catch(Throwable e) {
            Log.d("Activity", "Cannot open " + videoUrl, e);
            finish();
        }

    }

    static void logDebug(String msg) {
    }

    static void logEvent(String msg) {
    }

    /**
     * Guidance step while paused: 0 recentres the head tracker, 1 shows the forward prompt, 2
     * waits 3 s, 3 shows the look-down prompt, 4 waits 3 s, 5 holds a direction message for 3 s, 6
     * holds a countdown message for 1 s. Steps 4, 5 and 6 return to 1, and any frame during
     * playback resets the step to 0.
     */
    private int state = 0;
    // Look zones: 1 down, 2 forward, 3 left, 4 right, 5 back.
    private int lastLookZone = 0;

    /**
     * Shows a message in the overlay view.
     *
     * @param message The message to be shown
     */
    private void showMessage(String message) {
        // onNewFrame is called by the renderer, not the UI thread, so overlay changes are posted
        // to the main-thread handler.
        handler.post(new VrLoadRunnable(this, message));
    }

    /**
     * Creates new matrices and the renderer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        videoUrl = extras.getString("url");
        slug = extras.getString("slug");


        controller = new PanoramaRenderer(this, 64);

        setContentView(R.layout.activity_panorama_vr);

        DalnorenApp.trackScreen(this, "/videos/"+ slug);

        progressBar = (ProgressBar) findViewById(R.id.activity_indicator);

        CardboardView cardboardView = (CardboardView) findViewById(R.id.cardboard_view);
        cardboardView.setRenderer(this);
        setCardboardView(cardboardView);

        // 4x4 column-major arrays as android.opengl.Matrix expects, allocated once and reused
        // every frame.
        modelMatrix = new float[16];
        viewMatrix = new float[16];
        spareMatrix = new float[16];
        modelViewProjection = new float[16];
        modelView = new float[16];
        headViewMatrix = new float[16];

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        lookAtMatrix = new float[16];

        overlay = (CardboardOverlayView) findViewById(R.id.overlay);
        lastChangeTime = -1L;
    }

    /**
     * Called when the Cardboard surface is created or recreated.
     */
    @Override
    public void onSurfaceCreated(EGLConfig config) {

        logEvent("onSurfaceCreated");

        // Dark background.
        GLES20.glClearColor(0, 0, 0, 1);

        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        Matrix.setIdentityM(modelMatrix, 0);
        // The model starts shifted by -eyeOffset on x, and onNewFrame keeps adding a small
        // rotation to it, so the rotation accumulates.
        Matrix.translateM(modelMatrix, 0, -eyeOffset, 0, 0);

        controller.initGl();
        controller.setPlaybackListener(new VrControllerListener(this));

        // The source is set only after initGl and the playback listener are in place; a recreated
        // surface loads it again.
        loadVideo();

        getCardboardView().setZPlanes(0.1f, 600.0f);
        getCardboardView().setDistortionCorrectionEnabled(true);
    }

    /**
     * Prepares the matrices for a new frame and steps the on-screen guidance.
     *
     * @param headTransform The head transformation in the new frame.
     */
    @Override
    public void onNewFrame(HeadTransform headTransform) {
        // Build the Model part of the ModelView matrix.
        Matrix.rotateM(modelMatrix, 0, 0.3f, 0.5f, 0.5f, 1.0f);

        // Build the camera matrix.
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 0.01f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);

        headTransform.getHeadView(headViewMatrix, 0);

        // Camera at (1,0,0) looking at the origin with +z up; onDrawEye combines it with each
        // eye's view.
        Matrix.setLookAtM(lookAtMatrix, 0, 1.0f, 0, 0, 0, 0, 0, 0, 0, 1.0f);

        float pitch = 0.0f;
        float yaw = 0.0f;

        long time = System.currentTimeMillis();

        // While playing, the step drops to 0 and the timer is refreshed, so a later pause restarts
        // guidance with a head-tracker reset.
        if (controller.isPlaying()) {
            lastChangeTime = time;
            this.state = 0;
            return;
        }

        if (!controller.isVideoReady())
        {
            return;
        }

        long dt = time - lastChangeTime;

        switch(state) {
            case 0:
                getCardboardView().resetHeadTracker();
                countdownSeconds = 5;
                state++;
                break;
            case 1:
                showMessage("Look FORWARD to\nplay video");
                countdownSeconds = 5;

                lastChangeTime = time;
                state++;
                break;
            case 2:
                // A wait step advances once dt reaches its span; for example, entering step 2 at t
                // and drawing a frame at t+3000 ms moves to step 3.
                if (dt >= 3000) {
                    lastChangeTime = time;
                    state++;
                }
                break;
            case 3:
                showMessage("Look DOWN to\ncenter view");
                state++;
                break;
            case 4:
                if (dt >= 3000) {
                    lastChangeTime = time;
                    state = 1;
                }
                break;
            case 5:
                if (dt >= 3000) {
                    lastChangeTime = time;
                    state = 1;
                }
                break;
            case 6:
                if (dt >= 1000) {
                    lastChangeTime = time;
                    state = 1;
                }
                break;
            default:
                break;

        }

        if (controller.isPlaying())
            return;

        // Here modelView is head view times model; onDrawEye overwrites it for each eye.
        Matrix.multiplyMM(modelView, 0, headViewMatrix, 0, modelMatrix, 0);

        // Slots 4-7 hold the homogeneous origin (0,0,0,1). The product writes the model origin's
        // head-space position into slots 0-3, which do not overlap the input.
        float[] worldMatrix = {0, 0, 0, 0, 0, 0, 0, 1};

        Matrix.multiplyMV(worldMatrix, 0, modelView, 0, worldMatrix, 4);

        float gazePitch = (float) Math.toDegrees(Math.atan2(worldMatrix[1], -worldMatrix[2]));

        float sectorWidth = 90.0f;

        float gazeYaw = (float) Math.toDegrees(Math.atan2(worldMatrix[0], -worldMatrix[2]));
        // atan2 gives -180..180 degrees; adding 360 and taking the remainder maps the value to
        // 0..360, so -90 becomes 270.
        gazeYaw = (gazeYaw + 360.0f) % 360.0f;

        // The zone checks below use the fixed pitch and yaw, not the gaze angles.
        int previous = this.lastLookZone;

        logDebug("pitch: " + pitch + " yaw: " + yaw);

        // The zone checks are skipped when the y and z inputs to atan2 both vanish.
        if (Math.abs(worldMatrix[1]) + Math.abs(worldMatrix[2]) < 1e-5)
            return;

        // Down zone, pitch above 65 degrees: guidance restarts unless the previous zone was
        // already down, and the method returns.
        if (pitch > 65.0f) {
            logDebug("pitch > 65");
            if (previous != 1)
            {
                this.state = 0;
            }
            this.lastLookZone = 1;
            return;
        }

        if (Math.abs(pitch) < 30.0f)
        {
            // Forward zone, pitch and yaw both within 30 degrees. Entering it resets the countdown
            // to 5 and the timer.
            if (Math.abs(yaw) < 30.0f) {

                if (this.lastLookZone != 2) {
                    countdownSeconds = 5;
                    lastChangeTime = time;
                }

                // Trace: the first forward frame shows 5 and holds step 6. Each time the 1 s hold
                // returns to step 1, the next pass decrements and shows 4, 3, 2, 1. Reaching 0
                // clears the message and plays, about 5 s after the user first looks forward.
                if (this.state != 6) {
                    if (this.lastLookZone == 2 && countdownSeconds > 0)
                        countdownSeconds--;

                    if (countdownSeconds > 0)
                    {
                        showMessage("Playing in " + countdownSeconds + "s");
                        this.state = 6;
                        lastChangeTime = time;
                    } else {
                        showMessage("");
                        controller.playNow();
                    }
                }

                previous = 2;
            }

            // Checked only outside holds 5 and 6: left for yaw strictly between 45 and 135, right
            // between -135 and -45, back between 135 and 225. Each message is shown once on entry,
            // and step 5 is held for 3 s.
            if (this.state != 5 && this.state != 6)
            {
                float left = yaw - sectorWidth;

                if (Math.abs(left) < sectorWidth * 0.5f) {
                    if (this.lastLookZone != 3)
                        showMessage("You are looking\nLEFT");

                    previous = 3;
                    lastChangeTime = time;
                    this.state = 5;
                }


                if (Math.abs(yaw + sectorWidth) < sectorWidth * 0.5f) {
                    if (this.lastLookZone != 4)
                        showMessage("You are looking\nRIGHT");

                    previous = 4;
                    lastChangeTime = time;
                    this.state = 5;
                }


                if (yaw > sectorWidth*1.50f && yaw < sectorWidth*2.5f) {
                    if (this.lastLookZone != 5)
                        {
                        showMessage("You are looking\nBACK");
                        }

                    previous = 5;
                    lastChangeTime = time;
                    this.state = 5;
                }
            }
        }

        this.lastLookZone = previous;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        logEvent("onSurfaceChanged");
    }

    /**
     * Draws a frame for an eye. The transformation for that eye (from the camera) is passed in as
     * a parameter.
     *
     * @param transform The transformations to apply to render this eye.
     */
    @Override public void onDrawEye(EyeTransform transform) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Per eye: the eye view times the fixed look-at matrix, then the perspective projection.
        // The draw flag is true for eye types 0 and 1.
        Matrix.multiplyMM(modelView, 0, transform.getEyeView(), 0, lookAtMatrix, 0);

        // Build the ModelViewProjection matrix
        // which is the combination of ModelView and Projection matrices
        Matrix.multiplyMM(modelViewProjection, 0, transform.getPerspective(), 0, modelView, 0);

        // Draw the video frame
        controller.drawFrame(modelViewProjection, (transform.getParams().getEyeType() <= 1));
    }

    @Override
    public void onFinishFrame(Viewport viewport) {

    }

    @Override
    public void onRendererShutdown() {
        logEvent("onRendererShutdown");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        controller.releasePlayer();
        finish();
    }
}
