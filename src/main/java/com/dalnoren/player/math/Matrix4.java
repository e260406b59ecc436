package com.dalnoren.player.math;

/**
 * A 4x4 matrix of doubles in column-major order, as OpenGL's arrays are: element (row, column) is
 * at column * 4 + row.
 */
public class Matrix4 {
    private final double[] values = new double[16];

    /**
     * Starts as the identity.
     */
    public Matrix4() {
        this.values[0] = 1.0;
        this.values[5] = 1.0;
        this.values[10] = 1.0;
        this.values[15] = 1.0;
    }

    public Matrix4 setFromFloats(float[] floats) {
        for (int i = 0; i < 16; i++) {
            this.values[i] = floats[i];
        }
        return this;
    }

    public void copyToFloats(float[] floats) {
        for (int i = 0; i < 16; i++) {
            floats[i] = (float) this.values[i];
        }
    }

    /**
     * The 16 values themselves, column-major; writing to them changes the matrix.
     */
    public double[] getValues() {
        return this.values;
    }
}
