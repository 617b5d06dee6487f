/*
 * Fits a natural cubic spline through interleaved x,y control points, and treats each segment as
 * running over a parameter t from 0 to 1. The constructor solves a tridiagonal system once, giving
 * the second derivatives of x and y. evaluate then blends a segment's two end points with those
 * stored values, so no further solving is needed.
 */
package com.torsano.geometry;

import android.graphics.PointF;

/**
 * The implementation of cubic spline algorithm.
 *
 */
public class CubicSpline {
    private float[] controlPoints;
    private float[] secondDerivatives;
    private float[] ySecondDerivatives;

    public CubicSpline(float[] controlPoints) {
        // Points are stored as x0,y0,x1,y1,...; an odd length cannot form pairs.
        if (controlPoints.length % 2 != 0) throw new AssertionError();
        this.controlPoints = controlPoints;

        final int pointCount = controlPoints.length / 2;
        secondDerivatives = new float[pointCount];
        float[] bS = ySecondDerivatives = new float[pointCount];
        float[] dS = new float[pointCount];
        float[] eS = new float[pointCount];
        // Forward elimination of the 1-4-1 system; the first and last entries stay zero, which
        // gives zero curvature at both ends.
        for (int i = 1; i < pointCount - 1; i++) {
            bS[i] = -1 / (4 + bS[i - 1]);
            secondDerivatives[i] = -1 / (4 + secondDerivatives[i - 1]);
            dS[i] =
                    (6 * (controlPoints[2 * (i + 1)] - 2 * controlPoints[2 * i] + controlPoints[2 * (i - 1)]) - dS[i - 1]) / (4 + secondDerivatives[i - 1]);
            eS[i] =
                    (6 * (controlPoints[2 * (i + 1) + 1] - 2 * controlPoints[2 * i + 1] + controlPoints[2 * (i - 1) + 1]) - eS[i - 1]) / (4 + bS[i - 1]);
        }
        // Back substitution overwrites the elimination factors with the solved values; for x
        // values 0,1,4 this gives second derivatives 0,3,0.
        for (int i = pointCount - 2; i >= 0; i--) {
            secondDerivatives[i] = secondDerivatives[i] * secondDerivatives[i + 1] + dS[i];
            bS[i] = bS[i] * bS[i + 1] + eS[i];
        }
    }

    public PointF evaluate(int segmentIndex, float t) {
        float x =
                controlPoints[(segmentIndex + 1) * 2] * t
                        - (t - 1) * t * ((t - 2) * secondDerivatives[segmentIndex] - (t + 1) * secondDerivatives[segmentIndex + 1]) / 6 // 3rd degree curve
                        + controlPoints[segmentIndex * 2] - controlPoints[segmentIndex * 2] * t;
        float y =
                controlPoints[(segmentIndex + 1) * 2 + 1] * t
                        - (t - 1) * t * ((t - 2) * ySecondDerivatives[segmentIndex] - (t + 1) * ySecondDerivatives[segmentIndex + 1]) / 6 // 3rd degree curve
                        + controlPoints[segmentIndex * 2 + 1] - controlPoints[segmentIndex * 2 + 1] * t;
        return new PointF(x, y);
    }

    public int segmentCount() {
        return controlPoints.length / 2 - 1;
    }
}
