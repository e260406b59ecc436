/*
 * Holds a rotation as a quaternion and converts it to and from the rotation part of a Matrix4. The
 * angle-axis constructor, setFromMatrix and multiply all write into this object. copyToMatrix
 * writes back only the nine rotation entries, so the translation and the last row of the matrix
 * stay as they were. copyToMatrix gives a pure rotation only for a unit quaternion; the angle-axis
 * constructor makes unit quaternions, and the product of two unit quaternions is also unit length.
 */
package com.dalnoren.player.math;

import com.dalnoren.player.math.vector.Vector3;

/**
 * A rotation as w + xi + yj + zk.
 */
public class Quaternion {
    /**
     * Public and mutable; setFromMatrix and multiply change them in place.
     */
    public double w;
    public double x;
    public double y;
    public double z;

    /**
     * The identity: no rotation.
     */
    public Quaternion() {
        this.w = 1.0;
    }

    /**
     * A turn of the given degrees about the axis, of any non-zero length.
     */
    public Quaternion(Vector3 axis, double degrees) {
        // Dividing sin(half) by the length of the axis normalizes it. For example, axis (0,0,2) at
        // 90 degrees gives half 0.785 and s = 0.707/2 = 0.354, so z = 0.707 and w = 0.707.
        double half = Math.toRadians(degrees) / 2.0;
        double s = Math.sin(half) / Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
        this.w = Math.cos(half);
        this.x = axis.x * s;
        this.y = axis.y * s;
        this.z = axis.z * s;
    }

    /**
     * Takes the rotation of the matrix's upper 3x3 part.
     */
    public Quaternion setFromMatrix(Matrix4 matrix4) {
        // Entry m[column*4 + row] is read, so m10 is the entry in row 1, column 0.
        double[] m = matrix4.getValues();
        double m00 = m[0], m10 = m[1], m20 = m[2];
        double m01 = m[4], m11 = m[5], m21 = m[6];
        double m02 = m[8], m12 = m[9], m22 = m[10];
        // Branching on the trace, or else on the largest diagonal entry, keeps the square root's
        // argument and the divisor away from zero. For the identity the trace is 3, so s = 0.5/2 =
        // 0.25, w = 1 and x = y = z = 0.
        double trace = m00 + m11 + m22;
        if (trace > 0.0) {
            double s = 0.5 / Math.sqrt(trace + 1.0);
            this.w = 0.25 / s;
            this.x = (m21 - m12) * s;
            this.y = (m02 - m20) * s;
            this.z = (m10 - m01) * s;
        } else if (m00 > m11 && m00 > m22) {
            double s = 2.0 * Math.sqrt(1.0 + m00 - m11 - m22);
            this.w = (m21 - m12) / s;
            this.x = 0.25 * s;
            this.y = (m01 + m10) / s;
            this.z = (m02 + m20) / s;
        } else if (m11 > m22) {
            double s = 2.0 * Math.sqrt(1.0 + m11 - m00 - m22);
            this.w = (m02 - m20) / s;
            this.x = (m01 + m10) / s;
            this.y = 0.25 * s;
            this.z = (m12 + m21) / s;
        } else {
            double s = 2.0 * Math.sqrt(1.0 + m22 - m00 - m11);
            this.w = (m10 - m01) / s;
            this.x = (m02 + m20) / s;
            this.y = (m12 + m21) / s;
            this.z = 0.25 * s;
        }
        return this;
    }

    /**
     * Sets this to this * q (Hamilton product): q's rotation applies first.
     */
    public Quaternion multiply(Quaternion q) {
        // All four parts are computed from the old values before any is written back, because each
        // line reads all of them.
        double nw = this.w * q.w - this.x * q.x - this.y * q.y - this.z * q.z;
        double nx = this.w * q.x + this.x * q.w + this.y * q.z - this.z * q.y;
        double ny = this.w * q.y - this.x * q.z + this.y * q.w + this.z * q.x;
        double nz = this.w * q.z + this.x * q.y - this.y * q.x + this.z * q.w;
        this.w = nw;
        this.x = nx;
        this.y = ny;
        this.z = nz;
        return this;
    }

    /**
     * Writes this rotation into the matrix's upper 3x3 part; the rest of the matrix stays.
     */
    public void copyToMatrix(Matrix4 matrix4) {
        double[] m = matrix4.getValues();
        // For example, 90 degrees about z (w = z = 0.707) gives m[0] = 0, m[1] = 1, m[4] = -1 and
        // m[5] = 0, which turns x onto y.
        double xx = this.x * this.x, yy = this.y * this.y, zz = this.z * this.z;
        double xy = this.x * this.y, xz = this.x * this.z, yz = this.y * this.z;
        double wx = this.w * this.x, wy = this.w * this.y, wz = this.w * this.z;
        m[0] = 1.0 - 2.0 * (yy + zz);
        m[1] = 2.0 * (xy + wz);
        m[2] = 2.0 * (xz - wy);
        m[4] = 2.0 * (xy - wz);
        m[5] = 1.0 - 2.0 * (xx + zz);
        m[6] = 2.0 * (yz + wx);
        m[8] = 2.0 * (xz + wy);
        m[9] = 2.0 * (yz - wx);
        m[10] = 1.0 - 2.0 * (xx + yy);
    }
}
