// A plain stand-in for the Cardboard VR SDK (a device SDK that no registry serves), with only the
// members the app calls.
package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;

import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GLSurfaceView that draws a StereoRenderer side by side for the left and right eye, from the head
 * tracker's view. It draws no lens distortion correction.
 */
public class CardboardView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /** Stereo renderer: CardboardView calls it on its GL thread. */
    public interface StereoRenderer {
        void onNewFrame(HeadTransform headTransform);

        void onDrawEye(EyeTransform eye);

        void onFinishFrame(Viewport viewport);

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated(EGLConfig config);

        void onRendererShutdown();
    }

    private static final float EYE_DISTANCE = 0.06f;
    private static final float FIELD_OF_VIEW = 80f;

    private final HeadTracker tracker;
    private final float[] center = new float[16];
    private final float[] headView = new float[16];
    private final HeadTransform head = new HeadTransform();
    private final EyeTransform left = new EyeTransform(1);
    private final EyeTransform right = new EyeTransform(2);
    private StereoRenderer renderer;
    private volatile float near = 0.1f, far = 100f;
    private volatile boolean recenter;
    private int width, height;

    public CardboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tracker = new HeadTracker(context);
        Matrix.setIdentityM(center, 0);
        setEGLContextClientVersion(2);
    }

    public void setRenderer(StereoRenderer renderer) {
        this.renderer = renderer;
        super.setRenderer(this);
    }

    /** Sets the near and far clipping planes of the eyes' perspective. */
    public void setZPlanes(float near, float far) {
        this.near = near;
        this.far = far;
    }

    public void setDistortionCorrectionEnabled(boolean enabled) {
    }

    /** Re-centers: the current head direction becomes forward. */
    public void resetHeadTracker() {
        recenter = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.startTracking();
    }

    @Override
    public void onPause() {
        tracker.stopTracking();
        queueEvent(new Runnable() {
            public void run() {
                renderer.onRendererShutdown();
            }
        });
        super.onPause();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        renderer.onSurfaceCreated(config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        renderer.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        tracker.getLastHeadView(headView, 0);
        if (recenter) {
            recenter = false;
            Matrix.transposeM(center, 0, headView, 0);
        }
        Matrix.multiplyMM(head.headView, 0, headView, 0, center, 0);
        renderer.onNewFrame(head);
        drawEye(left, 0, EYE_DISTANCE / 2);
        drawEye(right, width / 2, -EYE_DISTANCE / 2);
        GLES20.glViewport(0, 0, width, height);
        renderer.onFinishFrame(new Viewport(0, 0, width, height));
    }

    private void drawEye(EyeTransform eye, int x, float shift) {
        GLES20.glViewport(x, 0, width / 2, height);
        // The eye's shift on x applied after the head view: only the x translation changes.
        System.arraycopy(head.headView, 0, eye.view, 0, 16);
        eye.view[12] += shift;
        Matrix.perspectiveM(eye.perspective, 0, FIELD_OF_VIEW, (width / 2f) / height, near, far);
        renderer.onDrawEye(eye);
    }
}
