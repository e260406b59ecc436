// A plain stand-in for the Cardboard VR SDK (a device SDK that no registry serves), with only the
// members the app calls.
package com.google.vrtoolkit.cardboard;

/** Head transform of one frame. */
public class HeadTransform {
    final float[] headView = new float[16];

    /** Writes the head view matrix at offset. */
    public void getHeadView(float[] m, int offset) {
        System.arraycopy(headView, 0, m, offset, 16);
    }
}
