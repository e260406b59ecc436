// A plain stand-in for the Cardboard VR SDK (a device SDK that no registry serves), with only the
// members the app calls.
package com.google.vrtoolkit.cardboard;

/** One eye's transform for a frame. */
public class z {
    final float[] view = new float[16];
    final float[] perspective = new float[16];
    final aa params;

    z(int type) {
        params = new aa(type);
    }

    /** The eye view matrix (the head view seen from this eye). */
    public float[] a() {
        return view;
    }

    /** The eye's perspective matrix. */
    public float[] b() {
        return perspective;
    }

    public aa c() {
        return params;
    }
}
