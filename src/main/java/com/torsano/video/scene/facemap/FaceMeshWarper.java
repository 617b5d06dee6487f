/*
 * Turns a face's landmark array, stored as x,y pairs indexed by landmark number, into a longer
 * flat point list for a face mesh, written region by region into outputBuffer. warp fixes the
 * order: contour, brows, nose, eyes with an optional skin ring, lips, then optional cheek,
 * nose-tip and jaw points. Each region either copies landmarks, samples a CubicSpline through
 * them, or derives new points by scaling, projection or line intersection. A point's place in the
 * output depends on how many points the earlier regions wrote, and putEyeRegion reads eye points
 * back from the buffer by those positions.
 */
package com.torsano.video.scene.facemap;

import android.graphics.PointF;

import com.torsano.geometry.CubicSpline;
import com.torsano.geometry.PointMath;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Builds the output point list of a face mesh from the face landmark points.
 */
public class FaceMeshWarper {
    /**
     * The 17 contour points.
     */
    private static final int CONTOUR_IDS[] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
    /**
     * The five landmarks used to define the path for the left eyebrow.
     */
    private static final int LEFT_BROW_IDS[] = {17, 18, 19, 20, 21};
    /**
     * The five landmarks used to define the path for the right eyebrow.
     */
    private static final int RIGHT_BROW_IDS[] = {22, 23, 24, 25, 26};
    /**
     * The four landmarks used to define the path for the upper part of the nose.
     */
    private static final int NOSE_BRIDGE_IDS[] = {27, 28, 29, 30};
    /**
     * The five landmarks used to define the path for the lower part of the nose.
     */
    private static final int NOSE_BOTTOM_IDS[] = {31, 32, 33, 34, 35};
    /**
     * The first 4 points for the left eye
     */
    private static final int LEFT_EYE_IDS[] = {36, 37, 38, 39};
    /**
     * Four control points for the lower eye including start and end points
     */
    private static final int LEFT_EYE_LOWER_IDS[] = {39, 40, 41, 36};
    /**
     * The first 4 points for the right eye
     */
    private static final int RIGHT_EYE_IDS[] = {42, 43, 44, 45};
    /**
     * Four control points for the lower eye including start and end points
     */
    private static final int RIGHT_EYE_LOWER_IDS[] = {45, 46, 47, 42};
    /**
     * The seven control points of the outer upper lip, from corner to corner.
     */
    private static final int OUTER_LIP_IDS[] = {48, 49, 50, 51, 52, 53, 54};
    /**
     * The seven control points of the outer lower lip, from corner to corner.
     */
    private static final int OUTER_LOWER_LIP_IDS[] = {54, 55, 56, 57, 58, 59, 48};
    /**
     * The five control points of the inner upper lip, starting and ending at the corners.
     */
    private static final int INNER_UPPER_LIP_IDS[] = {48, 60, 61, 62, 54};
    /**
     * The five control points of the inner lower lip, starting and ending at the corners.
     */
    private static final int INNER_LOWER_LIP_IDS[] = {54, 63, 64, 65, 48};
    /**
     * The flat buffer that will contain the transformed landmark points.
     */
    private FloatBuffer outputBuffer;
    /**
     * The input landmark coordinates, as x,y pairs.
     */
    private float[] inputPoints;
    /**
     * Flags selecting spline fitting and the optional extra regions of the mesh.
     */
    private boolean includeContour, includeBrows, includeEyes, includeLips, includeCheeks, includeNoseTip, includeJaw, includeNose;

    /**
     * Writes every region from the buffer's current position, so outputBuffer must be array-backed
     * and have room for all enabled regions. The call order sets each region's place in the
     * output, and putEyeRegion depends on running straight after the eye points.
     */
    public float[] warp(float[] facePoints) {
        inputPoints = facePoints;
        putContour(includeContour);
        putBrows(includeBrows);
        putNose();
        putEyesAndNose(includeEyes, includeNose);
        putLips(includeLips);
        if (includeCheeks)
            putCheeks();

        if (includeNoseTip)
            putNoseTip();

        if(includeJaw)
            putJaw();

        ((Buffer) outputBuffer).position(0);


        // The rewind above makes the next warp overwrite from index 0; the returned array is the
        // whole backing array, not only the floats written in this call.
        return outputBuffer.array();
    }

    /**
     * Copies the x,y pair of each listed landmark into a new packed array in list order; e.g. ids
     * {36,37} give points[72..75].
     */
    private float[] selectPoints(int[] ids, float[] points) {
        float rv[] = new float[ids.length * 2];

        for (int i = 0; i < ids.length; i++) {
            rv[i * 2] = points[ids[i] * 2];
            rv[i * 2 + 1] = points[ids[i] * 2 + 1];
        }
        return rv;
    }

    /**
     * Appends each float in order, so p must already be packed as x,y pairs.
     */
    private void putPoints(float[] p) {
        for (float v : p) {
            outputBuffer.put(v);
        }
    }

    /**
     * Copies landmark pairs straight from fp. Passing false drops both end ids, because the
     * neighbouring path has already written those shared corners.
     */
    private void putIndexedPoints(int[] indexList, float[] fp, boolean includeFirstAndLast) {
        int start = 1;
        if (includeFirstAndLast) {
            start = 0;
        }

        // With start 1 the bound becomes length-1; e.g. {39,40,41,36} writes only landmarks 40 and
        // 41.
        for (int i = start; i < indexList.length - start; i++) {
            outputBuffer.put(fp[indexList[i] * 2]);
            outputBuffer.put(fp[indexList[i] * 2 + 1]);
        }
    }

    /**
     * Samples the spline instead of copying its knots: it writes the optional start point, the
     * midpoint of segment 0, then the start knot and midpoint of each later segment, and the
     * optional end point.
     */
    private void putCurvePoints(CubicSpline s, boolean includeFirstAndLast) {
        int n = s.segmentCount();
        // A spline with no segments writes nothing, which shifts the place of every later region
        // in the output.
        if (n == 0) return;
        if (includeFirstAndLast) {
            PointF p = s.evaluate(0, 0f);
            outputBuffer.put(p.x);
            outputBuffer.put(p.y);
        }
        PointF p = s.evaluate(0, 0.5f);
        outputBuffer.put(p.x);
        outputBuffer.put(p.y);
        // Inclusive output is 2n+1 points and exclusive output is 2n-1; three segments give 7 or
        // 5.
        for (int i = 1; i < n; i++) {
            PointF p1 = s.evaluate(i, 0.0f);
            PointF p2 = s.evaluate(i, 0.5f);
            outputBuffer.put(p1.x);
            outputBuffer.put(p1.y);
            outputBuffer.put(p2.x);
            outputBuffer.put(p2.y);
        }
        if (includeFirstAndLast) {
            PointF p1 = s.evaluate(n - 1, 1f);
            outputBuffer.put(p1.x);
            outputBuffer.put(p1.y);
        }
    }

    /**
     * Spline mode writes the sampled contour points; otherwise all 17 contour landmarks are
     * copied.
     */
    private void putContour(boolean useSpline) {
        if (useSpline) {
            float p[] = selectPoints(CONTOUR_IDS, inputPoints);
            CubicSpline s = new CubicSpline(p);
            putCurvePoints(s, true);
        } else {
            putIndexedPoints(CONTOUR_IDS, inputPoints, true);
        }
    }

    /**
     * Adds three points per eye, six in all, each pushed outward from that eye's centre to form a
     * ring of skin around the eye.
     */
    private void putEyeRegion() {
        float migration[] = {1.0f, 1.0f, 1.0f};
        int eyeRegionIds[][] =
                {
                        {36, 39},
                        {42, 45}
                };
        int outerLowerEyeIds[][] =
                {
                        {37, 36, 41},
                        {44, 45, 46}
                };
        // In spline mode the eye points in the output no longer sit at landmark indices, so the
        // points to push are found in the buffer instead.
        if (includeEyes) {
            // Indexes of the eye points already written to the output buffer
            int rightEyeStart = outputBuffer.position() / 2 - (RIGHT_EYE_IDS.length * 2 - 1 + (RIGHT_EYE_LOWER_IDS.length * 2 - 3));
            // Each eye block is taken as 12 points: 7 for the inclusive upper curve and 5 for the
            // exclusive lower curve, as putCurvePoints gives for three-segment splines. With
            // position 200 floats (100 points), rightEyeStart is 88 and nestedIndex is 76.
            int nestedIndex = rightEyeStart - (LEFT_EYE_IDS.length * 2 - 1 + (LEFT_EYE_LOWER_IDS.length * 2 - 3));
            // The left eye uses its first two upper samples and its last lower sample; the right
            // eye uses the sixth and seventh upper samples and its first lower sample.
            outerLowerEyeIds =
                    new int[][]
                            {
                                    {nestedIndex + 1, nestedIndex, nestedIndex + 11},
                                    {rightEyeStart + 5, rightEyeStart + 6, rightEyeStart + 7}
                            };
        }

        for (int eyeCount = 0; eyeCount < outerLowerEyeIds.length; eyeCount++) {
            int[] eyesLowerPointIds = eyeRegionIds[eyeCount];
            // c is the midpoint of the eye's two corner landmarks and is always read from
            // inputPoints.
            float x = (inputPoints[eyesLowerPointIds[0] * 2] + inputPoints[eyesLowerPointIds[1] * 2]) / 2f;
            float y = (inputPoints[eyesLowerPointIds[0] * 2 + 1] + inputPoints[eyesLowerPointIds[1] * 2 + 1]) / 2f;
            PointF c = new PointF(x, y);
            for (int pointCount = 0; pointCount < outerLowerEyeIds[eyeCount].length; pointCount++) {
                int index = outerLowerEyeIds[eyeCount][pointCount];
                float px;
                float py;
                if (includeEyes) {
                    // Absolute get reads without moving the position, so the new points still
                    // append after the eyes.
                    px = outputBuffer.get(index * 2);
                    py = outputBuffer.get(index * 2 + 1);
                } else {
                    px = inputPoints[index * 2];
                    py = inputPoints[index * 2 + 1];
                }
                // With migration 1 each point moves to twice its distance from c; e.g. c=(10,10)
                // and p=(14,10) give (18,10).
                float nx = px + (px - c.x) * migration[pointCount];
                float ny = py + (py - c.y) * migration[pointCount];
                outputBuffer.put(nx);
                outputBuffer.put(ny);
            }
        }
    }

    /**
     * With the flag set it writes 20 points: each brow, one point near the nose per side, and a
     * second row of four points per side pulled toward the eye. Without it, only the 10 brow
     * landmarks are copied.
     */
    private void putBrows(boolean useSpline) {
        if (useSpline) {
            float x = 0.0f;
            float y = 0.0f;
            PointF pleft = new PointF(x, y);
            // pleft is the midpoint of left eye corners 36 and 39; the inner row is scaled toward
            // it.
            float xLeft = (inputPoints[36 * 2] + inputPoints[39 * 2]) / 2;
            float yLeft = (inputPoints[36 * 2 + 1] + inputPoints[39 * 2 + 1]) / 2;
            pleft.set(xLeft, yLeft);

            // p42 holds landmark 27, at the top of the nose bridge.
            PointF p42 = new PointF(inputPoints[27 * 2], inputPoints[27 * 2 + 1]);
            putIndexedPoints(LEFT_BROW_IDS, inputPoints, true);
            // The extra point lies 70% of the way from landmark 27 to brow end 21; e.g. 27 at
            // (0,0) and 21 at (10,0) give (7,0).
            float cleft = 0.7f;
            float x4239 = (inputPoints[21 * 2] - p42.x) * cleft;
            float y4239 = (inputPoints[21 * 2 + 1] - p42.y) * cleft;
            outputBuffer.put(x4239 + p42.x);
            outputBuffer.put(y4239 + p42.y);

            // Landmarks 18 to 21 are moved to 75% of their distance from the eye centre; landmark
            // 17 is skipped.
            for (int i = 1; i < LEFT_BROW_IDS.length; i++) {
                float x4 = (inputPoints[LEFT_BROW_IDS[i] * 2] - pleft.x) * (0.75f) + pleft.x;
                float y4 = (inputPoints[LEFT_BROW_IDS[i] * 2 + 1] - pleft.y) * (0.75f) + pleft.y;
                outputBuffer.put(x4);
                outputBuffer.put(y4);
            }
            PointF pRight = new PointF(x, y);
            float xRight = (inputPoints[42 * 2] + inputPoints[45 * 2]) / 2;
            float yRight = (inputPoints[42 * 2 + 1] + inputPoints[45 * 2 + 1]) / 2;
            pRight.set(xRight, yRight);
            // Modify the point next to the nose a little
            float cRight = 0.7f;
            float x4243 = (inputPoints[22 * 2] - p42.x) * cRight;
            float y4243 = (inputPoints[22 * 2 + 1] - p42.y) * cRight;
            x4243 += p42.x;
            y4243 += p42.y;
            outputBuffer.put(x4243);
            outputBuffer.put(y4243);
            putIndexedPoints(RIGHT_BROW_IDS, inputPoints, true);
            // On the right the loop covers landmarks 22 to 25 and skips 26, mirroring the left
            // side.
            for (int i = 0; i < RIGHT_BROW_IDS.length - 1; i++) {
                float x4 = (inputPoints[RIGHT_BROW_IDS[i] * 2] - pRight.x) * (0.75f) + pRight.x;
                float y4 = (inputPoints[RIGHT_BROW_IDS[i] * 2 + 1] - pRight.y) * (0.75f) + pRight.y;
                outputBuffer.put(x4);
                outputBuffer.put(y4);
            }

        } else {
            putIndexedPoints(LEFT_BROW_IDS, inputPoints, true);

            putIndexedPoints(RIGHT_BROW_IDS, inputPoints, true);
        }
    }

    /**
     * Each eye is written as an upper path through its four corner-to-corner landmarks, then the
     * lower path back without the shared corners. Copy mode gives 6 points per eye, and expandSkin
     * adds putEyeRegion's six points.
     */
    private void putEyesAndNose(boolean useSpline, boolean expandSkin) {
        if (useSpline) {
            float lep[] = selectPoints(LEFT_EYE_IDS, inputPoints);
            CubicSpline s = new CubicSpline(lep);
            putCurvePoints(s, true);
            lep = selectPoints(LEFT_EYE_LOWER_IDS, inputPoints);
            s = new CubicSpline(lep);
            putCurvePoints(s, false);
            lep = selectPoints(RIGHT_EYE_IDS, inputPoints);
            s = new CubicSpline(lep);
            putCurvePoints(s, true);
            lep = selectPoints(RIGHT_EYE_LOWER_IDS, inputPoints);
            s = new CubicSpline(lep);
            putCurvePoints(s, false);
        } else {
            putIndexedPoints(LEFT_EYE_IDS, inputPoints, true);
            putIndexedPoints(LEFT_EYE_LOWER_IDS, inputPoints, false);
            putIndexedPoints(RIGHT_EYE_IDS, inputPoints, true);
            putIndexedPoints(RIGHT_EYE_LOWER_IDS, inputPoints, false);
        }
        if (expandSkin)
            putEyeRegion();
    }

    /**
     * Always writes nine points: the four bridge and five lower-nose landmarks, unchanged.
     */
    private void putNose() {
        putIndexedPoints(NOSE_BRIDGE_IDS, inputPoints, true);
        putIndexedPoints(NOSE_BOTTOM_IDS, inputPoints, true);
    }

    /**
     * Corners 48 and 54 are written only by the inclusive outer upper path; the other three paths
     * drop their end points. Copy mode writes 7+5+3+3=18 points.
     */
    private void putLips(boolean useSpline) {
        if (useSpline) {
            float olp[] = selectPoints(OUTER_LIP_IDS, inputPoints);
            CubicSpline s = new CubicSpline(olp);
            putCurvePoints(s, true);
            olp = selectPoints(OUTER_LOWER_LIP_IDS, inputPoints);
            s = new CubicSpline(olp);
            putCurvePoints(s, false);
            olp = selectPoints(INNER_UPPER_LIP_IDS, inputPoints);
            s = new CubicSpline(olp);
            putCurvePoints(s, false);
            olp = selectPoints(INNER_LOWER_LIP_IDS, inputPoints);
            s = new CubicSpline(olp);
            putCurvePoints(s, false);
        } else {
            putIndexedPoints(OUTER_LIP_IDS, inputPoints, true);
            putIndexedPoints(OUTER_LOWER_LIP_IDS, inputPoints, false);
            putIndexedPoints(INNER_UPPER_LIP_IDS, inputPoints, false);
            putIndexedPoints(INNER_LOWER_LIP_IDS, inputPoints, false);
        }
    }

    /**
     * Array offsets 72, 90, 96 and 108 hold the x values of landmarks 36, 45, 48 and 54. Each eye
     * corner is paired with the mouth corner on its side.
     */
    private void putCheeks() {
        PointF pc1 = new PointF(inputPoints[72], inputPoints[73]);
        PointF pc2 = new PointF(inputPoints[90], inputPoints[91]);
        PointF pi1 = new PointF(inputPoints[96], inputPoints[97]);
        PointF pi2 = new PointF(inputPoints[108], inputPoints[109]);
        PointF v1 = new PointF(pc1.x - pi1.x, pc1.y - pi1.y);
        PointF v2 = new PointF(pc2.x - pi2.x, pc2.y - pi2.y);
        // Factor 0.5 takes the midpoint; e.g. eye corner (40,100) and mouth corner (60,200) give
        // (50,150).
        float ci = 0.5f;
        float u[] = new float[4];
        u[0] = pi1.x + ci * v1.x;
        u[1] = pi1.y + ci * v1.y;
        u[2] = pi2.x + ci * v2.x;
        u[3] = pi2.y + ci * v2.y;
        putPoints(u);
    }

    /**
     * The offsets read landmarks 39 and 42 for the line, and landmarks 17, 19, 27, 24 and 26 for
     * the points projected onto it. Five points are written.
     */
    private void putNoseTip() {
        PointF pc1 = new PointF(inputPoints[78], inputPoints[79]);
        PointF pc2 = new PointF(inputPoints[84], inputPoints[85]);

        PointF pnc1 = new PointF(inputPoints[34], inputPoints[35]);
        PointF pnc2 = new PointF(inputPoints[38], inputPoints[39]);
        PointF pnc3 = new PointF(inputPoints[54], inputPoints[55]);
        //
        // Project brow and nose bridge points onto the line between the inner eye corners
        //
        PointF mnc1 = PointMath.projectOntoLine(pc1, pc2, pnc1);
        PointF mnc2 = PointMath.projectOntoLine(pc1, pc2, pnc2);
        PointF mnc3 = PointMath.projectOntoLine(pc1, pc2, pnc3);
        PointF mnc4 = PointMath.projectOntoLine(pc1, pc2, new PointF(inputPoints[48], inputPoints[49]));
        PointF mnc5 = PointMath.projectOntoLine(pc1, pc2, new PointF(inputPoints[52], inputPoints[53]));

        PointF noseToPc1 = new PointF(pc1.x - mnc3.x, pc1.y - mnc3.y);
        PointF noseToPc2 = new PointF(pc2.x - mnc3.x, pc2.y - mnc3.y);

        // mnc3: point 27 projected

        // Find the longer vector and take its perpendicular, turned to the same side in both cases
        float d1 = noseToPc1.x * noseToPc1.x + noseToPc1.y * noseToPc1.y;
        float d2 = noseToPc2.x * noseToPc2.x + noseToPc2.y * noseToPc2.y;
        float nx;
        float ny;
        // The normal has the length of the larger distance from projected landmark 27 to an eye
        // corner, so the offsets scale with face size.
        if (d1 > d2) {
            nx = -noseToPc1.y;
            ny = noseToPc1.x;
        } else {
            nx = noseToPc2.y;
            ny = -noseToPc2.x;
        }

        // Each projected point is pushed along the normal by its ratio; with a normal length of 20
        // the centre point moves 52 and the outer points 32.
        float ratioLeft = 1.6f;
        float ratioTopLeft = 2.2f;
        float ratioTipCenter = 2.6f;
        float ratioTopRight = 2.2f;
        float ratioRight = 1.6f;
        float nto[] = new float[10];
        PointF p1 = mnc1;
        PointF p2 = mnc2;
        PointF p3 = mnc3;
        PointF p4 = mnc4;
        PointF p5 = mnc5;
        // Output order is the projections of landmarks 17, 19, 27, 24 and 26.
        nto[0] = p1.x + ratioLeft * nx;
        nto[1] = p1.y + ratioLeft * ny;
        nto[2] = p2.x + ratioTopLeft * nx;
        nto[3] = p2.y + ratioTopLeft * ny;
        nto[4] = p3.x + ratioTipCenter * nx;
        nto[5] = p3.y + ratioTipCenter * ny;
        nto[6] = p4.x + ratioTopRight * nx;
        nto[7] = p4.y + ratioTopRight * ny;
        nto[8] = p5.x + ratioRight * nx;
        nto[9] = p5.y + ratioRight * ny;

        putPoints(nto);
    }

    /**
     * Builds an enlarged frame around the lower face from nose landmark 33 and writes eight
     * points.
     */
    private void putJaw() {
        PointF nose = new PointF(inputPoints[33 * 2], inputPoints[33 * 2 + 1]);
        PointF jawRight = new PointF(inputPoints[14 * 2], inputPoints[14 * 2 + 1]);
        PointF jawLeft = new PointF(inputPoints[2 * 2], inputPoints[2 * 2 + 1]);
        PointF appex = new PointF(inputPoints[27 * 2], inputPoints[27 * 2 + 1]);
        PointF tip = new PointF(inputPoints[8 * 2], inputPoints[8 * 2 + 1]);
        // Landmark 27 is pushed 2.8 times its offset from the nose; e.g. nose (100,100) and 27 at
        // (100,60) give (100,-12).
        float px = (appex.x - nose.x) * 2.8f;
        float py = (appex.y - nose.y) * 2.8f;
        PointF appexShifted = new PointF(px + nose.x, py + nose.y);
        // Chin landmark 8 and jaw landmarks 2 and 14 are scaled from the nose by 1.3 in x and 1.5
        // in y; chin (100,160) becomes (100,190).
        px = (tip.x - nose.x) * 1.3f;
        py = (tip.y - nose.y) * 1.5f;
        tip.set(px + nose.x, py + nose.y);
        px = (jawLeft.x - nose.x) * 1.3f;
        py = (jawLeft.y - nose.y) * 1.5f;
        PointF jll = new PointF(px + nose.x, py + nose.y);
        px = (jawRight.x - nose.x) * 1.3f;
        py = (jawRight.y - nose.y) * 1.5f;
        PointF jlr = new PointF(px + nose.x, py + nose.y);
        PointF lineRight = new PointF(jlr.x - jll.x, jlr.y - jll.y);
        PointF lineUp = new PointF(appexShifted.x - tip.x, appexShifted.y - tip.y);
        // The four corners come from intersectLines, pairing jll or jlr with lineUp and tip or
        // appexShifted with lineRight.
        PointF tipLeft = PointMath.intersectLines(jll, lineUp, tip, lineRight);
        PointF tipRight = PointMath.intersectLines(jlr, lineUp, tip, lineRight);
        PointF appexLeft = PointMath.intersectLines(jll, lineUp, appexShifted, lineRight);
        PointF appexRight = PointMath.intersectLines(jlr, lineUp, appexShifted, lineRight);
        // Where intersectLines returns null, the midpoint of the matching jaw point and the tip or
        // apex is used, so all four corners have a value.
        if (tipLeft == null)
            tipLeft = new PointF(0.5f * (jll.x + tip.x), 0.5f * (jll.y + tip.y));
        if (tipRight == null)
            tipRight = new PointF(0.5f * (jlr.x + tip.x), 0.5f * (jlr.y + tip.y));
        if (appexLeft == null)
            appexLeft = new PointF(0.5f * (jll.x + appexShifted.x), 0.5f * (jll.y + appexShifted.y));
        if (appexRight == null)
            appexRight = new PointF(0.5f * (jlr.x + appexShifted.x), 0.5f * (jlr.y + appexShifted.y));
        // The written order is shifted apex, tip, left and right jaw points, then tipLeft,
        // tipRight, appexLeft and appexRight.
        float j[] = new float[16];
        j[0] = appexShifted.x;
        j[1] = appexShifted.y;
        j[2] = tip.x;
        j[3] = tip.y;
        j[4] = jll.x;
        j[5] = jll.y;
        j[6] = jlr.x;
        j[7] = jlr.y;
        j[8] = tipLeft.x;
        j[9] = tipLeft.y;
        j[10] = tipRight.x;
        j[11] = tipRight.y;
        j[12] = appexLeft.x;
        j[13] = appexLeft.y;
        j[14] = appexRight.x;
        j[15] = appexRight.y;
        putPoints(j);
    }
}
