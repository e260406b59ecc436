// A plain stand-in for the Cardboard VR SDK (a device SDK that no registry serves), with only the
// members the app calls.
package com.google.vrtoolkit.cardboard;

import javax.microedition.khronos.egl.EGLConfig;

/** Stereo renderer: CardboardView calls it on its GL thread. */
public interface p {
    void onNewFrame(ac headTransform);

    void onDrawEye(z eye);

    void onFinishFrame(ae viewport);

    void onSurfaceChanged(int width, int height);

    void onSurfaceCreated(EGLConfig config);

    void onRendererShutdown();
}
