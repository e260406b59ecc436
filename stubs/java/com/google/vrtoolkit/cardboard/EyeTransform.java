// A plain stand-in for the Cardboard VR SDK (a device SDK that no registry serves), with only the
// members the app calls.
package com.google.vrtoolkit.cardboard;

/** One eye's transform for a frame. */
public class EyeTransform {
    final float[] view = new float[16];
    final float[] perspective = new float[16];
    final EyeParams params;

    EyeTransform(int type) {
        params = new EyeParams(type);
    }

    /** The eye view matrix (the head view seen from this eye). */
    public float[] getEyeView() {
        return view;
    }

    /** The eye's perspective matrix. */
    public float[] getPerspective() {
        return perspective;
    }

    public EyeParams getParams() {
        return params;
    }
}
