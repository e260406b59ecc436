package com.dalnoren.player.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.dalnoren.player.app.ResourceIds;
import com.dalnoren.player.math.Matrix4;
import com.dalnoren.player.math.Quaternion;
import com.dalnoren.player.math.vector.Vector3;
import com.dalnoren.player.fullscreen.ControlsListener;
import com.dalnoren.player.view.FrameUpdateListener;
import com.dalnoren.player.fullscreen.PanoramaRenderer;
import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

import java.io.FileDescriptor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders itself as its own GLSurfaceView.Renderer. It combines the head matrix, drag pitch and
 * yaw, and pinch field of view into one MVP matrix for the player.
 */
public class PanoramaView
extends GLSurfaceView
implements GLSurfaceView.Renderer {
    private static String TAG = "PanoramicView";
    private HeadTracker headTracker;
    private Context context;
    float fieldOfView;
    private float[] headMatrix = new float[16];
    private Matrix4 headMatrix4;
    private float[] identityMatrix = new float[16];
    private Quaternion initialRotation;
    private float lastX;
    private float lastY;
    private float[] modelMatrix = new float[16];
    private float[] mvpMatrix = new float[16];
    private float pitch;
    private PanoramaRenderer player;
    private float[] projectionMatrix = new float[16];
    private Quaternion rotation;
    private ScaleGestureDetector scaleDetector;
    private float snappedYaw;
    private Runnable showRunnable;
    private int animFrames;
    private float yaw;
    private float yawAnimOffset;
    private float yawOffset;

    /**
     * -1 means no pointer is being tracked for dragging.
     */
    private int activePointerId = -1;

    public PanoramaView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.snappedYaw = 0.0f;
        this.yawAnimOffset = 0.0f;
        this.animFrames = 0;
        this.yawOffset = 0.0f;
        this.fieldOfView = 90.0f;
        this.rotation = new Quaternion();
        this.headMatrix4 = new Matrix4();
        this.initialRotation = new Quaternion(new Vector3(1.0, 0.0, 0.0), 90.0);
        this.context = context;
        context.getTheme().obtainStyledAttributes(attributeSet, ResourceIds.PanoramaView, 0, 0).recycle();
        this.initRenderer();
    }

    /**
     * Angle in radians, axis (f2, f3, f4) of any non-zero length. Returns {x, y, z, w}.
     */
    private float[] quaternionFromAxisAngle(float f, float f2, float f3, float f4) {
        float f5 = f * 0.5f;
        f = (float)(Math.sin(f5) / Math.sqrt(f2 * f2 + f3 * f3 + f4 * f4));
        return new float[]{f2 * f, f3 * f, f4 * f, (float)Math.cos(f5)};
    }

    /**
     * Computes q * r * conj(q), where r is a half turn about the given axis. This is a reflection
     * only when q is a unit quaternion.
     */
    private float[] reflectQuaternion(float[] arrf, float f, float f2, float f3) {
        return this.multiplyQuaternions(arrf, this.multiplyQuaternions(this.quaternionFromAxisAngle((float)Math.PI, f, f2, f3), new float[]{- arrf[0], - arrf[1], - arrf[2], arrf[3]}));
    }

    /**
     * Hamilton product in {x, y, z, w} layout. The order of the operands matters.
     */
    private float[] multiplyQuaternions(float[] arrf, float[] arrf2) {
        return new float[]{arrf[3] * arrf2[0] + arrf[0] * arrf2[3] + arrf[1] * arrf2[2] - arrf[2] * arrf2[1], arrf[3] * arrf2[1] + arrf[1] * arrf2[3] + arrf[2] * arrf2[0] - arrf[0] * arrf2[2], arrf[3] * arrf2[2] + arrf[2] * arrf2[3] + arrf[0] * arrf2[1] - arrf[1] * arrf2[0], arrf[3] * arrf2[3] - arrf[0] * arrf2[0] - arrf[1] * arrf2[1] - arrf[2] * arrf2[2]};
    }

    private float[] slerpQuaternions(float[] arrf, float[] arrf2, float f) {
        float[] object;
        float[] object2 = new float[4];
        System.arraycopy(arrf2, 0, object2, 0, 4);
        float f2 = arrf[0] * arrf2[0] + arrf[1] * arrf2[1] + (arrf[2] * arrf2[2] + arrf[3] * arrf2[3]);
        float f3 = f2;
        if (f2 < 0.0f) {
            // q and -q are the same rotation: negating all of q2 takes the shorter arc.
            for (int i = 0; i < 4; i++) object2[i] = -object2[i];
            f3 = -f2;
        }
        if (f3 > 0.9999999f) {
            // nearly identical orientations: plain linear interpolation
            float f4 = 1.0f - f;
            object = new float[4];
            object[0] = arrf[0] * f4 + object2[0] * f;
            object[1] = arrf[1] * f4 + object2[1] * f;
            object[2] = arrf[2] * f4 + object2[2] * f;
            object[3] = f4 * arrf[3] + object2[3] * f;
            return object;
        }
        // The linear branch above avoids dividing by sin(f5) when it is near zero.
        float f5 = (float)Math.acos(f3);
        f2 = (float)Math.sin((1.0f - f) * f5) / (float)Math.sin(f5);
        f3 = (float)Math.sin(f * f5) / (float)Math.sin(f5);
        object = new float[]{arrf[0] * f2 + object2[0] * f3, arrf[1] * f2 + object2[1] * f3, arrf[2] * f2 + object2[2] * f3, f2 * arrf[3] + f3 * object2[3]};
        return object;
    }

    /**
     * Render mode 1 redraws continuously. The player exists only outside edit mode, so every
     * method that delegates to it needs a real device.
     */
    private void initRenderer() {
        this.setEGLContextClientVersion(2);
        this.setRenderer(this);
        this.setRenderMode(1);
        if (!this.isInEditMode()) {
            this.player = new PanoramaRenderer(this.context, 64);
        }
        this.scaleDetector = new ScaleGestureDetector(this.context, new PanoramaScaleListener(this));
        this.headTracker = new HeadTracker(this.context);
    }

    /**
     * Snaps the yaw only while the tilt lies between 30 and 150 degrees, and keeps the last value
     * otherwise.
     */
    private void updateSnappedYaw() {
        double[] arrd = this.headMatrix4.getValues();
        double d = Math.sqrt(arrd[8] * arrd[8] + arrd[9] * arrd[9]);
        double d2 = arrd[10];
        d = Math.toDegrees(Math.atan2(d, d2));
        if (d > 30.0 && d < 150.0) {
            // Adding 45 rounds to the nearest quadrant, and adding 360 keeps the value positive
            // before % and truncation. Example: -100 gives 305, which snaps to 270.
            int n = (int)(Math.toDegrees(Math.atan2(arrd[9], - arrd[8])) + 45.0 + 360.0) % 360;
            this.snappedYaw = n - n % 90;
        }
    }

    // interpolates between the head roll and the snapped yaw depending on the device tilt
    private float[] computeHeadQuaternion() {
        float[] arrf = this.headMatrix;
        // The blend weight is 0 up to |m[10]| = 0.85 and reaches 1 at 0.95. For example, 0.9 gives
        // 0.5.
        float f = Math.min(1.0f, Math.max((Math.abs(arrf[10]) - 0.85f) * 1.5f / 0.14999998f, 0.0f));
        return this.slerpQuaternions(this.quaternionFromAxisAngle((float)(Math.PI - Math.atan2(arrf[2], arrf[6])), 0.0f, 0.0f, 1.0f), this.quaternionFromAxisAngle((float)(Math.PI - Math.toRadians(this.snappedYaw)), 0.0f, 0.0f, 1.0f), f);
    }

    final void runShowRunnable() {
        if (this.showRunnable != null) {
            this.showRunnable.run();
        }
    }

    /**
     * Asks the player to start; it starts once prepared and its video surface is ready.
     */
    public void startPlayback() {
        this.player.play();
    }

    public void start() {
        this.startPlayback();
    }

    /**
     * Stops head tracking and releases the player. Call release before releasePlayer.
     */
    public void stopPlayback() {
        if (!this.isInEditMode()) {
            this.headTracker.stopTracking();
            this.release();
            this.player.releasePlayer();
        }
    }

    public void seekTo(int n) {
        this.player.seekTo(n);
    }

    public void setPlaybackOptions(FrameUpdateListener frameUpdateListener) {
        this.player.addFrameListener(frameUpdateListener);
    }

    public void setDataSourceSlice(FileDescriptor fileDescriptor, long l, long l2) {
        this.player.setSourceRange(fileDescriptor, l, l2);
    }

    public void pause() {
        this.player.pause();
    }

    public void stop() {
        this.player.stop();
    }

    public void release() {
        this.player.release();
    }

    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    public int getCurrentPosition() {
        return this.player.getCurrentPosition();
    }

    public int getDuration() {
        return this.player.getDuration();
    }

    public SurfaceTexture getSurfaceTexture() {
        return this.player.getSurfaceTexture();
    }

    @Override
    public void onDrawFrame(GL10 gL10) {
        this.headTracker.getLastHeadView(this.headMatrix, 0);
        this.headMatrix4.setFromFloats(this.headMatrix);
        this.rotation.setFromMatrix(this.headMatrix4).multiply(this.initialRotation);
        this.rotation.copyToMatrix(this.headMatrix4);
        this.headMatrix4.copyToFloats(this.headMatrix);
        this.updateSnappedYaw();
        boolean bl = this.scaleDetector.isInProgress();
        // While no pinch is active, field of view and pitch spring back each frame. The field of
        // view halves its overshoot past 70 or 160, so 60 becomes 65, then 67.5. Pitch moves 10%
        // back toward ±90.
        if (!bl) {
            if (this.fieldOfView < 70.0f) {
                this.fieldOfView = 70.0f + (this.fieldOfView - 70.0f) / 2.0f;
            }
            if (this.fieldOfView > 160.0f) {
                this.fieldOfView = 160.0f + (this.fieldOfView - 160.0f) / 2.0f;
            }
            if (this.pitch > 90.0f) {
                this.pitch = (float)((double)this.pitch + (double)(90.0f - this.pitch) * 0.1);
            }
            if (this.pitch < -90.0f) {
                this.pitch = (float)((double)this.pitch - (double)(this.pitch + 90.0f) * 0.1);
            }
        }
        // Pulls the camera back 0 to 500 units as the field of view goes from 90 to 180. For
        // example, 135 gives 250. The far plane of 1050 leaves room for this pullback.
        float f = Math.min(Math.max((float)(this.fieldOfView - 90.0f) / 90.0f, 0.0f), 1.0f);
        float f2 = f * 500.0f;
        f = f2;
        if (f2 < 0.0f) {
            f = 0.0f;
        }
        float f3 = (float)this.getWidth() / (float)this.getHeight();
        Matrix.setIdentityM(this.modelMatrix, 0);
        float[] arrf = this.computeHeadQuaternion();
        arrf = this.reflectQuaternion(arrf, 1.0f, 0.0f, 0.0f);
        Matrix.multiplyMM(this.modelMatrix, 0, this.headMatrix, 0, this.modelMatrix, 0);
        Matrix.rotateM(this.modelMatrix, 0, this.pitch, arrf[0], arrf[1], arrf[2]);
        // The yaw offset is recomputed only during the first 60 frames and is frozen after that. A
        // setYawOffset call made later has no effect. Example: a snapped yaw of 270 rounds to 180,
        // giving an offset of 90 + yawOffset.
        if (this.animFrames < 60) {
            ++this.animFrames;
            this.yawAnimOffset = (float)270.0f + this.yawOffset - (float)((int)this.snappedYaw / 180 * 180);
        }
        Matrix.rotateM(this.modelMatrix, 0, this.yaw + this.yawAnimOffset, 0.0f, 0.0f, 1.0f);
        Matrix.setIdentityM(this.identityMatrix, 0);
        Matrix.multiplyMM(this.mvpMatrix, 0, this.modelMatrix, 0, this.identityMatrix, 0);
        arrf = this.mvpMatrix;
        // Index 14 is the z translation in OpenGL's column-major layout.
        arrf[14] = arrf[14] - f;
        Matrix.perspectiveM(this.projectionMatrix, 0, this.fieldOfView, f3, 1.0f, 1050.0f);
        Matrix.multiplyMM(this.mvpMatrix, 0, this.projectionMatrix, 0, this.mvpMatrix, 0);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // The depth buffer must be cleared too, because depth testing is enabled in
        // onSurfaceCreated.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        this.player.drawFrame(this.mvpMatrix);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!this.isInEditMode()) {
            this.headTracker.stopTracking();
            this.player.suspend();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!this.isInEditMode()) {
            // Restarts head tracking from identity after a pause.
            Matrix.setIdentityM(this.headMatrix, 0);
            this.headTracker.startTracking();
            this.player.resume();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gL10, int n, int n2) {
        GLES20.glViewport(0, 0, n, n2);
    }

    @Override
    public void onSurfaceCreated(GL10 gL10, EGLConfig eGLConfig) {
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        this.player.initGl();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        this.scaleDetector.onTouchEvent(motionEvent);
        this.runShowRunnable();
        // The masked actions are DOWN 0, UP 1, MOVE 2, CANCEL 3 and POINTER_UP 6.
        switch (motionEvent.getAction() & 255) {
            case 0:
            {
                float f = motionEvent.getX();
                float f2 = motionEvent.getY();
                this.lastX = f;
                this.lastY = f2;
                this.activePointerId = motionEvent.getPointerId(0);
                break;
            }
            case 1:
            case 3:
            {
                this.activePointerId = -1;
                break;
            }
            case 6:
            {
                // Bits 8–15 of the action hold the index of the pointer that went up.
                int n = (motionEvent.getAction() & 65280) >> 8;
                if (motionEvent.getPointerId(n) == this.activePointerId) {
                    // When the tracked finger lifts, tracking passes to the other of the first two
                    // pointers. Resetting the last position keeps the view from jumping.
                    n = n == 0 ? 1 : 0;
                    this.lastX = motionEvent.getX(n);
                    this.lastY = motionEvent.getY(n);
                    this.activePointerId = motionEvent.getPointerId(n);
                    break;
                }
                break;
            }
            case 2:
            {
                int n = motionEvent.findPointerIndex(this.activePointerId);
                float f = motionEvent.getX(n);
                float f3 = motionEvent.getY(n);
                boolean bl = this.scaleDetector.isInProgress();
                if (!bl) {
                    // The drag is rotated by the snapped yaw so it follows the screen orientation.
                    // The scale is field of view per pixel of the longer side: with 90° on a 1920
                    // px side, a 192 px drag turns 9°.
                    float f5 = (float)Math.toRadians(this.snappedYaw);
                    float f6 = (float)Math.cos(f5);
                    float f7 = (float)Math.sin(f5);
                    float f8 = this.lastX - f;
                    float f9 = f3 - this.lastY;
                    f5 = this.fieldOfView / (float)Math.max(this.getWidth(), this.getHeight());
                    this.pitch += (f6 * f8 - f7 * f9) * f5;
                    this.yaw = (f7 * f8 + f6 * f9) * f5 + this.yaw;
                }
                // The last position is updated even during a pinch, so dragging resumes without a
                // jump.
                this.lastX = f;
                this.lastY = f3;
                break;
            }
        }
        // Consuming every event keeps the gesture stream coming to this view.
        return true;
    }

    /**
     * Passing the offset and length limits reading to the asset's own slice of the shared
     * descriptor.
     */
    public void setDataSource(AssetFileDescriptor assetFileDescriptor) {
        long startOffset = assetFileDescriptor.getStartOffset();
        long length = assetFileDescriptor.getLength();
        this.setDataSourceSlice(assetFileDescriptor.getFileDescriptor(), startOffset, length);
    }

    public void setDataSource(Uri uri) {
        this.player.setSource(uri);
    }

    public void setDataSource(FileDescriptor fileDescriptor) {
        this.player.setSource(fileDescriptor);
    }

    public void setDataSource(String string) {
        this.player.setSource(string);
    }

    public void setLooping(boolean bl) {
        this.player.setLooping(bl);
    }

    public void setPlayerListener(ControlsListener controlsListener) {
        this.player.setPlaybackListener(controlsListener);
    }

    public void setShowRunnable(Runnable runnable) {
        this.showRunnable = runnable;
    }

    public void setYawOffset(float f) {
        this.yawOffset = f;
    }
}
