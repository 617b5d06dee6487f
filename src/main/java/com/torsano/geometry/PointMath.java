/*
 * Static 2D helpers on PointF values, plus a quaternion to axis-angle conversion; the methods
 * share no state and can be called in any order.
 */
package com.torsano.geometry;

import android.graphics.PointF;

/**
 * Commonly used methods to calculate 2D points
 *
 */
public class PointMath {
    /**
     * Projects P onto the infinite line through A and B using t = (AB·AP)/|AB|², so t is not
     * clamped to the segment; when A equals B it returns a copy of A, which avoids a zero divisor.
     */
    public static PointF projectOntoLine(PointF A, PointF B, PointF P)
    {
        PointF projectedPoint;

        if (A.x == B.x && A.y == B.y)
            projectedPoint = new PointF(A.x, A.y);
        else
        {
            PointF AB = new PointF(B.x - A.x, B.y - A.y);
            PointF AP = new PointF(P.x - A.x, P.y - A.y);

            float dp = AB.x * AP.x + AB.y * AP.y;
            float al = AB.x * AB.x + AB.y * AB.y;
            float t = dp / al;

            projectedPoint = new PointF(A.x + AB.x * t, A.y + AB.y * t);
        }

        return projectedPoint;
    }

    public static PointF intersectLines(PointF A, PointF v1, PointF B, PointF v2) {
        PointF A1 = new PointF(A.x + v1.x, A.y + v1.y);
        PointF B1 = new PointF(B.x + v2.x, B.y + v2.y);

        // When v1 and v2 are parallel the denominator is zero, and float division gives Infinity
        // or NaN instead of throwing.
        float t = ((B1.x - B.x) * (A.y - B.y) - (B1.y - B.y) * (A.x - B.x)) /
                   ((B1.y - B.y) * (A1.x - A.x) - (B1.x - B.x) * (A1.y - A.y));

        return new PointF(A.x + t * v1.x, A.y + t * v1.y);
    }

    /**
     * Reads the quaternion as x,y,z,w and writes the axis followed by the angle in degrees; for w
     * = 0 the angle is 2·acos(0)/π·180 = 180.
     */
    public static void toAxisAngle(float[] axisAngle, float[] quaternion) {
        if (axisAngle == null || axisAngle.length != 4) throw new IllegalArgumentException();
        if (quaternion == null || quaternion.length != 4) throw new IllegalArgumentException();

        float q1 = quaternion[0];
        float q2 = quaternion[1];
        float q3 = quaternion[2];
        float w = quaternion[3];

        if (Math.abs(w) > 1) { // Not a unit quaternion
            // Force a unit quaternion for conversion
            float epsilon = norm(quaternion, 0, 4);
            q1 /= epsilon;
            q2 /= epsilon;
            q3 /= epsilon;
            w /= epsilon;
        }

        double angle = 2 * Math.acos(w) / Math.PI * 180;
        double epsilon = Math.sqrt(1 - w * w);
        // Near a zero rotation sqrt(1 - w²) approaches zero, so below 0.0001 the axis is left
        // undivided.
        if (epsilon >= 0.0001) {
            q1 /= epsilon;
            q2 /= epsilon;
            q3 /= epsilon;
        }

        axisAngle[0] = q1;
        axisAngle[1] = q2;
        axisAngle[2] = q3;
        axisAngle[3] = (float) angle;
    }

    public static float norm(float[] array, int offset, int length) {
        float sumsq = 0f;
        if (array.length < offset + length) throw new IndexOutOfBoundsException();

        for (int i = offset; i < offset + length; i++) {
            float element = array[i];
            sumsq += element * element;
        }
        return (float) Math.sqrt(sumsq);
    }

    public static double distance(PointF p1, PointF p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
