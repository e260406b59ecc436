// A plain stand-in for the Cardboard VR SDK (a device SDK that no registry serves), with only the
// members the app calls.
package com.google.vrtoolkit.cardboard;

/** Eye parameters: which eye. */
public class EyeParams {
    final int type;

    EyeParams(int type) {
        this.type = type;
    }

    /** The eye's type: 1 left, 2 right. */
    public int getEyeType() {
        return type;
    }
}
