/*
 * A plain holder of three double coordinates, read and written directly through public fields.
 */
package com.dalnoren.player.math.vector;

public class Vector3 {
    public double x;
    public double y;
    public double z;

    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
