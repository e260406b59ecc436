/*
 * Draws a 360-degree video frame by frame as its own GLSurfaceView renderer, delegating decoding
 * and drawing to a PanoramaRenderer player. Each onDrawFrame builds a model-view-projection matrix
 * from the head tracker pose, the touch-driven pitch and yaw, and the field of view, then hands
 * that matrix to the player. Touch moves and pinches on the UI thread update pitch, yaw and
 * fieldOfView, and the next frame reads them. onResume resets the head pose and starts tracking,
 * and onPause stops tracking and suspends the player.
 */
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
import com.dalnoren.player.fullscreen.PanoramaRenderer;
import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

import java.io.FileDescriptor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PanoramaView
extends GLSurfaceView
implements GLSurfaceView.Renderer {
    private static String TAG = "PanoramicView";
    private HeadTracker headTracker;
    private Context context;
    /**
     * Vertical field of view in degrees passed to perspectiveM. When no pinch is in progress, each
     * frame halves any excess below 70 or above 160.
     */
    float fieldOfView;
    /**
     * Column-major 4x4 buffer that the head tracker fills each frame; it is then overwritten with
     * that pose multiplied by initialRotation.
     */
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
    /**
     * Device yaw rounded to 0, 90, 180 or 270 degrees. It changes only while the device tilt lies
     * between 30 and 150 degrees.
     */
    private float snappedYaw;
    private Runnable showRunnable;
    /**
     * Counts the first 60 frames; yawAnimOffset is recomputed only during them and is frozen
     * afterwards.
     */
    private int animFrames;
    private float yaw;
    private float yawAnimOffset;
    private float yawOffset;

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
        // Quarter turn about the x axis, multiplied onto every head pose in onDrawFrame.
        this.initialRotation = new Quaternion(new Vector3(1.0, 0.0, 0.0), 90.0);
        this.context = context;
        context.getTheme().obtainStyledAttributes(attributeSet, ResourceIds.PanoramaView, 0, 0).recycle();
        this.initRenderer();
    }

    /**
     * Angle in radians, axis (x, y, z) of any non-zero length. Returns {x, y, z, w}.
     */
    private float[] quaternionFromAxisAngle(float angle, float x, float y, float z) {
        // Example: angle PI about (1, 0, 0) gives sin(PI/2) = 1 and scale 1, so the result is {1,
        // 0, 0, about 0}. A zero-length axis divides 0 by 0 and yields NaN components.
        float half = angle * 0.5f;
        float scale = (float)(Math.sin(half) / Math.sqrt(x * x + y * y + z * z));
        return new float[]{x * scale, y * scale, z * scale, (float)Math.cos(half)};
    }

    private float[] reflectQuaternion(float[] q, float x, float y, float z) {
        // Computes q * r * conj(q), where r is a half turn about the axis and conj negates only x,
        // y and z; the conjugate equals the inverse only for a unit q.
        return this.multiplyQuaternions(q, this.multiplyQuaternions(this.quaternionFromAxisAngle((float)Math.PI, x, y, z), new float[]{- q[0], - q[1], - q[2], q[3]}));
    }

    private float[] multiplyQuaternions(float[] a, float[] b) {
        // Hamilton product on {x, y, z, w} arrays; as a rotation, the result applies b first and
        // then a.
        return new float[]{a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1], a[3] * b[1] + a[1] * b[3] + a[2] * b[0] - a[0] * b[2], a[3] * b[2] + a[2] * b[3] + a[0] * b[1] - a[1] * b[0], a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2]};
    }

    private float[] slerpQuaternions(float[] from, float[] to, float t) {
        float[] target = new float[4];
        System.arraycopy(to, 0, target, 0, 4);
        float dot = from[0] * to[0] + from[1] * to[1] + (from[2] * to[2] + from[3] * to[3]);
        float cosAngle = dot;
        if (dot < 0.0f) {
            // q and -q are the same rotation: negating all of the second one takes the shorter arc.
            for (int i = 0; i < 4; i++) target[i] = -target[i];
            cosAngle = -dot;
        }
        // When cosAngle is near 1, sin(angle) is near zero, so the linear branch below is used
        // instead.
        if (cosAngle > 0.9999999f) {
            // nearly identical orientations: plain linear interpolation
            float fromWeight = 1.0f - t;
            float[] result = new float[4];
            result[0] = from[0] * fromWeight + target[0] * t;
            result[1] = from[1] * fromWeight + target[1] * t;
            result[2] = from[2] * fromWeight + target[2] * t;
            result[3] = fromWeight * from[3] + target[3] * t;
            return result;
        }
        // The linear branch above avoids dividing by sin(angle) when it is near zero.
        float angle = (float)Math.acos(cosAngle);
        // Example: t = 0.5 and angle = 90 degrees give both weights sin(45)/sin(90), about 0.707.
        float fromWeight = (float)Math.sin((1.0f - t) * angle) / (float)Math.sin(angle);
        float toWeight = (float)Math.sin(t * angle) / (float)Math.sin(angle);
        return new float[]{from[0] * fromWeight + target[0] * toWeight, from[1] * fromWeight + target[1] * toWeight, from[2] * fromWeight + target[2] * toWeight, fromWeight * from[3] + toWeight * target[3]};
    }

    /**
     * The view redraws continuously. The player exists only outside edit mode, so every
     * method that delegates to it needs a real device.
     */
    private void initRenderer() {
        // GLSurfaceView requires the client version to be set before setRenderer.
        this.setEGLContextClientVersion(2);
        this.setRenderer(this);
        this.setRenderMode(RENDERMODE_CONTINUOUSLY);
        if (!this.isInEditMode()) {
            this.player = new PanoramaRenderer(this.context, 64);
        }
        this.scaleDetector = new ScaleGestureDetector(this.context, new PanoramaScaleListener(this));
        this.headTracker = new HeadTracker(this.context);
    }

    private void updateSnappedYaw() {
        double[] m = this.headMatrix4.getValues();
        // Tilt is the angle, from 0 to 180 degrees, between the matrix's third column and +z. A
        // flat device has m[10] = 1 and tilt 0, which leaves snappedYaw unchanged.
        double tilt = Math.toDegrees(Math.atan2(Math.sqrt(m[8] * m[8] + m[9] * m[9]), m[10]));
        if (tilt > 30.0 && tilt < 150.0) {
            // Adding 45 rounds to the nearest quarter turn, and adding 360 keeps the sum positive
            // before Java's sign-keeping %. Example: atan2 of 50 degrees gives 455 % 360 = 95,
            // which snaps to 90.
            int yawDegrees = (int)(Math.toDegrees(Math.atan2(m[9], - m[8])) + 45.0 + 360.0) % 360;
            this.snappedYaw = yawDegrees - yawDegrees % 90;
        }
    }

    // interpolates between the head roll and the snapped yaw depending on the device tilt
    private float[] computeHeadQuaternion() {
        float[] m = this.headMatrix;
        // Blend rises from 0 at |m[10]| = 0.85 to 1 at 0.95. Example: 0.9 gives 0.05 * 1.5 / 0.15
        // = 0.5.
        float blend = Math.min(1.0f, Math.max((Math.abs(m[10]) - 0.85f) * 1.5f / (1.0f - 0.85f), 0.0f));
        // Slerps between a z-axis rotation taken from the head roll and one taken from snappedYaw.
        return this.slerpQuaternions(this.quaternionFromAxisAngle((float)(Math.PI - Math.atan2(m[2], m[6])), 0.0f, 0.0f, 1.0f), this.quaternionFromAxisAngle((float)(Math.PI - Math.toRadians(this.snappedYaw)), 0.0f, 0.0f, 1.0f), blend);
    }

    /**
     * Called on every touch event, before the gesture itself is handled.
     */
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

    public void seekTo(int milliseconds) {
        this.player.seekTo(milliseconds);
    }

    public void setPlaybackOptions(FrameUpdateListener frameUpdateListener) {
        this.player.addFrameListener(frameUpdateListener);
    }

    /**
     * The AssetFileDescriptor overload of setDataSource also ends up here, passing the asset's
     * offset and length.
     */
    public void setDataSourceSlice(FileDescriptor fileDescriptor, long offset, long length) {
        this.player.setSourceRange(fileDescriptor, offset, length);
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
    public void onDrawFrame(GL10 gl) {
        // The head pose is rotated by initialRotation before updateSnappedYaw reads headMatrix, so
        // the snapped yaw comes from the rotated pose.
        this.headTracker.getLastHeadView(this.headMatrix, 0);
        this.headMatrix4.setFromFloats(this.headMatrix);
        this.rotation.setFromMatrix(this.headMatrix4).multiply(this.initialRotation);
        this.rotation.copyToMatrix(this.headMatrix4);
        this.headMatrix4.copyToFloats(this.headMatrix);
        this.updateSnappedYaw();
        // Springs back only after a pinch ends. Example: fov 50 becomes 60, then 65, approaching
        // 70; pitch 100 becomes 99, then 98.1, approaching 90 by 10% per frame.
        if (!this.scaleDetector.isInProgress()) {
            if (this.fieldOfView < 70.0f) {
                this.fieldOfView = 70.0f + (this.fieldOfView - 70.0f) / 2.0f;
            }
            if (this.fieldOfView > 160.0f) {
                this.fieldOfView = 160.0f + (this.fieldOfView - 160.0f) / 2.0f;
            }
            if (this.pitch > 90.0f) {
                this.pitch = (float)(this.pitch + (90.0f - this.pitch) * 0.1);
            }
            if (this.pitch < -90.0f) {
                this.pitch = (float)(this.pitch - (this.pitch + 90.0f) * 0.1);
            }
        }
        // Zoom is 0 up to 90 degrees and 1 at 180 or more. Example: fov 135 gives zoom 0.5 and a
        // pullback of 250 units.
        float zoom = Math.min(Math.max((this.fieldOfView - 90.0f) / 90.0f, 0.0f), 1.0f);
        float pullback = zoom * 500.0f;
        if (pullback < 0.0f) {
            pullback = 0.0f;
        }
        float aspect = (float)this.getWidth() / this.getHeight();
        Matrix.setIdentityM(this.modelMatrix, 0);
        // The xyz part of this quaternion is the axis that the pitch rotation uses below.
        float[] headRotation = this.reflectQuaternion(this.computeHeadQuaternion(), 1.0f, 0.0f, 0.0f);
        Matrix.multiplyMM(this.modelMatrix, 0, this.headMatrix, 0, this.modelMatrix, 0);
        Matrix.rotateM(this.modelMatrix, 0, this.pitch, headRotation[0], headRotation[1], headRotation[2]);
        if (this.animFrames < 60) {
            ++this.animFrames;
            // Integer division maps snappedYaw 0 and 90 to 0, and 180 and 270 to 180. Example:
            // yawOffset 0 with snappedYaw 270 gives 270 - 180 = 90.
            this.yawAnimOffset = 270.0f + this.yawOffset - (int)this.snappedYaw / 180 * 180;
        }
        Matrix.rotateM(this.modelMatrix, 0, this.yaw + this.yawAnimOffset, 0.0f, 0.0f, 1.0f);
        Matrix.setIdentityM(this.identityMatrix, 0);
        // Multiplying by the identity only copies modelMatrix into mvpMatrix.
        Matrix.multiplyMM(this.mvpMatrix, 0, this.modelMatrix, 0, this.identityMatrix, 0);
        // Index 14 is the z translation in column-major order, so subtracting pullback moves the
        // scene away from the camera as fov grows.
        this.mvpMatrix[14] -= pullback;
        // The far plane at 1050 stays beyond the largest pullback of 500.
        Matrix.perspectiveM(this.projectionMatrix, 0, this.fieldOfView, aspect, 1.0f, 1050.0f);
        Matrix.multiplyMM(this.mvpMatrix, 0, this.projectionMatrix, 0, this.mvpMatrix, 0);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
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
            Matrix.setIdentityM(this.headMatrix, 0);
            this.headTracker.startTracking();
            this.player.resume();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // Runs on the GL thread each time the surface and its context are created, so the player's
        // GL objects are rebuilt after a context loss.
        this.player.initGl();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The scale detector sees every event, so a pinch is tracked alongside the pointer
        // handling below.
        this.scaleDetector.onTouchEvent(motionEvent);
        this.runShowRunnable();
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            {
                this.lastX = motionEvent.getX();
                this.lastY = motionEvent.getY();
                this.activePointerId = motionEvent.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                this.activePointerId = -1;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            {
                // Extracts which pointer went up from the packed action value.
                int pointerIndex = (motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (motionEvent.getPointerId(pointerIndex) == this.activePointerId) {
                    // When the tracked pointer lifts, tracking switches to whichever of the first
                    // two pointers remains, so the drag keeps going without a jump.
                    pointerIndex = pointerIndex == 0 ? 1 : 0;
                    this.lastX = motionEvent.getX(pointerIndex);
                    this.lastY = motionEvent.getY(pointerIndex);
                    this.activePointerId = motionEvent.getPointerId(pointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                int pointerIndex = motionEvent.findPointerIndex(this.activePointerId);
                float x = motionEvent.getX(pointerIndex);
                float y = motionEvent.getY(pointerIndex);
                if (!this.scaleDetector.isInProgress()) {
                    float snapped = (float)Math.toRadians(this.snappedYaw);
                    float cos = (float)Math.cos(snapped);
                    float sin = (float)Math.sin(snapped);
                    float dx = this.lastX - x;
                    float dy = y - this.lastY;
                    // Example: fov 90 on a 1080-pixel-wide view gives about 0.083 degrees per
                    // pixel, so a drag across the full width turns 90 degrees.
                    float degreesPerPixel = this.fieldOfView / Math.max(this.getWidth(), this.getHeight());
                    // The drag vector is rotated by snappedYaw so that it follows the device
                    // orientation. At 0 a horizontal drag changes pitch and a vertical drag
                    // changes yaw; at 90 the two swap, with a sign change.
                    this.pitch += (cos * dx - sin * dy) * degreesPerPixel;
                    this.yaw = (sin * dx + cos * dy) * degreesPerPixel + this.yaw;
                }
                // The last position is updated even during a pinch, so the first move after the
                // pinch does not jump.
                this.lastX = x;
                this.lastY = y;
                break;
            }
        }
        return true;
    }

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

    public void setDataSource(String path) {
        this.player.setSource(path);
    }

    public void setLooping(boolean looping) {
        this.player.setLooping(looping);
    }

    public void setPlayerListener(ControlsListener controlsListener) {
        this.player.setPlaybackListener(controlsListener);
    }

    public void setShowRunnable(Runnable runnable) {
        this.showRunnable = runnable;
    }

    /**
     * Read only while animFrames is below 60, so a later change has no effect on the view.
     */
    public void setYawOffset(float yawOffset) {
        this.yawOffset = yawOffset;
    }
}
