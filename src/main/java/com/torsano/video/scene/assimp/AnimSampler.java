/*
 * Computes a node's local transform at a given animation time from its keyframe channels. For
 * position, scale and rotation, each sampler finds the key pair around the requested time and
 * blends the two keys; past the last key it holds the last key. Position and scale are blended
 * linearly, and rotation with quaternion slerp. computeTransform runs all three, turns the
 * quaternion into axis-angle form and packs the result into one 4x4 column-major matrix. Every key
 * read goes through the one shared static scratch provider.
 */
package com.torsano.video.scene.assimp;

import android.opengl.Matrix;

import com.torsano.geometry.PointMath;

import jassimp.AiNodeAnim;
import jassimp.AiQuaternion;
import jassimp.AiVector;

public class AnimSampler {

    /**
     * Shared provider passed to every jassimp key getter in this class, so all samplers and all
     * callers use the same instance.
     */
    public static final AssimpWrapperProvider scratch = new AssimpWrapperProvider();

    /**
     * The matrix is built as translate, then rotate, then scale, so a vertex is scaled first,
     * rotated second and moved last. A new 16-float array is returned on each call.
     */
    public static float[] computeTransform (AiNodeAnim animation, float currTime) {
        float[] position = new float[3];
        float[] scale = new float[3];
        float[] quaternion = new float[4];
        float[] axisAngle = new float[4];
        float[] matrix = new float[16];

        interpolatePosition(position, animation, currTime);
        interpolateScale(scale, animation, currTime);
        interpolateRotation(quaternion, animation, currTime);
        // axisAngle holds the axis in slots 0 to 2 and the angle in slot 3; the angle is passed to
        // Matrix.rotateM, which reads it in degrees.
        PointMath.toAxisAngle(axisAngle, quaternion);

        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, position[0], position[1], position[2]);
        // Rotation is skipped when the axis has zero length, so rotateM never has to normalise a
        // zero axis.
        if (PointMath.norm(axisAngle, 0, 3) > 0) {
            Matrix.rotateM(matrix, 0, axisAngle[3], axisAngle[0], axisAngle[1], axisAngle[2]);
        }
        Matrix.scaleM(matrix, 0, scale[0], scale[1], scale[2]);
        return matrix;
    }

    /**
     * Writes x, y, z into out[0..2]; out needs at least three slots or IllegalArgumentException is
     * thrown.
     */
    public static void interpolatePosition(float[] out, AiNodeAnim animation, double currTime) {
        if (out == null || out.length < 3) {
            throw new IllegalArgumentException();
        }
        int nKeys = animation.getNumPosKeys();

        // find the key segment containing currTime, else the last key
        int key = -1;
        // Keys are scanned in order, and the first key whose successor lies after currTime starts
        // the segment. With key times 0, 10 and 20 and currTime 15, i=0 fails (15 < 10 is false)
        // and i=1 matches, so key is 1. With currTime 25 nothing matches, so key becomes 2, the
        // last key.
        for (int i = key + 1; i < nKeys - 1; ++i) {
            if (currTime < animation.getPosKeyTime(i+1)) {
                key = i;
                break;
            }
        }
        if (key < 0) {
            key = nKeys - 1;
        }

        if (key >= nKeys) {
            return;
        }

        AiVector value = animation.getPosKeyVector(key, scratch);
        // key is the last index only when no later key bounds currTime, and then the last key's
        // value is copied unchanged.
        if (nKeys == key+1) {
            out[0] = value.getX();
            out[1] = value.getY();
            out[2] = value.getZ();
        } else {
            AiVector nextValue = animation.getPosKeyVector(key + 1, scratch);
            float startTime = (float) animation.getPosKeyTime(key);
            float endTime = (float) animation.getPosKeyTime(key + 1);
            // Fraction of the way through the segment. For keys at 10 and 20 with currTime 15 it
            // is (15-10)/(20-10) = 0.5.
            float factor = (float) ((currTime - startTime) / (endTime - startTime));

            float[] start = new float[] {
                    value.getX(),
                    value.getY(),
                    value.getZ()
            };
            float[] end = new float[] {
                    nextValue.getX(),
                    nextValue.getY(),
                    nextValue.getZ()
            };

            lerp(out, start, end, factor);
        }
    }

    /**
     * Same segment search and blend as interpolatePosition, run over the scale channel's keys and
     * times.
     */
    public static void interpolateScale(float[] out, AiNodeAnim animation, double currTime) {
        if (out == null || out.length < 3) {
            throw new IllegalArgumentException();
        }
        int nKeys = animation.getNumScaleKeys();

        // find the key segment containing currTime, else the last key
        int key = -1;
        for (int i = key + 1; i < nKeys - 1; ++i) {
            if (currTime < animation.getScaleKeyTime(i + 1)) {
                key = i;
                break;
            }
        }
        if (key < 0) {
            key = nKeys - 1;
        }

        if (key >= nKeys) {
            return;
        }

        AiVector value = animation.getScaleKeyVector(key, scratch);
        if (nKeys == key+1) {
            out[0] = value.getX();
            out[1] = value.getY();
            out[2] = value.getZ();
        } else {
            AiVector nextValue = animation.getScaleKeyVector(key + 1, scratch);
            float startTime = (float) animation.getScaleKeyTime(key);
            float endTime = (float) animation.getScaleKeyTime(key + 1);
            float factor = (float) ((currTime - startTime) / (endTime - startTime));

            float[] start = new float[] {
                    value.getX(),
                    value.getY(),
                    value.getZ()
            };
            float[] end = new float[] {
                    nextValue.getX(),
                    nextValue.getY(),
                    nextValue.getZ()
            };

            lerp(out, start, end, factor);
        }
    }

    /**
     * Same segment search as the other samplers over the rotation keys, but it writes x, y, z, w
     * into out[0..3], needs four slots, and blends with slerp.
     */
    public static void interpolateRotation(float[] out, AiNodeAnim animation, double currTime) {
        if (out == null || out.length < 4) {
            throw new IllegalArgumentException();
        }
        int nKeys = animation.getNumRotKeys();

        int key = -1;
        for (int i = key + 1; i < nKeys - 1; ++i) {
            if (currTime < animation.getRotKeyTime(i + 1)) {
                key = i;
                break;
            }
        }
        if (key < 0) {
            key = nKeys - 1;
        }
        if (key >= nKeys) {
            return;
        }

        AiQuaternion q = animation.getRotKeyQuaternion(key, scratch);
        if (nKeys == key+1) {
            out[0] = q.getX();
            out[1] = q.getY();
            out[2] = q.getZ();
            out[3] = q.getW();
        } else {
            AiQuaternion nextQuat = animation.getRotKeyQuaternion(key + 1, scratch);
            float startTime = (float) animation.getRotKeyTime(key);
            float endTime = (float) animation.getRotKeyTime(key + 1);
            float factor = (float) ((currTime - startTime) / (endTime - startTime));

            float[] start = new float[] {
                    q.getX(),
                    q.getY(),
                    q.getZ(),
                    q.getW()

            };
            float[] end = new float[] {
                    nextQuat.getX(),
                    nextQuat.getY(),
                    nextQuat.getZ(),
                    nextQuat.getW()
            };

            slerp(out, start, end, factor);
        }
    }

    /**
     * Blends each component as start + (end - start) * factor, so factor 0 gives start and factor
     * 1 gives end. If the three arrays differ in length, out is left as it was.
     */
    public static void lerp(float[] out, float[] start, float[] end, float factor) {
        if (out.length != start.length || start.length != end.length) {
            return;
        }

        int length = out.length;
        for (int i = 0; i < length; ++i) {
            out[i] = start[i] + (end[i] - start[i]) * factor;
        }
    }

    /**
     * Spherical blend of two quaternions stored as x, y, z, w. If the array lengths differ, out is
     * left as it was.
     */
    public static void slerp(float[] out, float[] start, float[] end, float factor) {
        if (out.length != start.length || start.length != end.length) {
            return;
        }

        float dot = start[0] * end[0] + start[1] * end[1] + start[2] * end[2] + start[3] * end[3];
        // adjust signs if necessary
        int flip = (dot < 0) ? -1 : 1;
        /* this check is useful to avoid NaN when the quaternions are very close
           to each other */
        float interPolator, oneMinusInterPolator;
        // With flip applied, dot is the cosine of the angle between the quaternions. When it is
        // within 0.0001 of 1, sin(omega) would be close to zero, so the plain linear weights are
        // used instead of dividing by it.
        if ((1.0f - dot * flip) > 0.0001) {
            /* slerp */
            /* using trigonometry to compute the angle between the quats */
            float omega = (float) Math.acos(flip * dot);
            float sinom = (float) Math.sin(omega);
            oneMinusInterPolator = (float) (Math.sin((1.0f - factor) * omega) / sinom);
            interPolator = (float) (Math.sin(factor * omega) / sinom);
        } else {
            /* lerp */
            oneMinusInterPolator = 1.0f - factor;
            interPolator = factor;
        }

        // end is scaled by flip, so when dot is negative the blend runs toward -end, which is the
        // same rotation by the shorter path.
        out[0] = start[0] * oneMinusInterPolator + end[0] * (interPolator * flip);
        out[1] = start[1] * oneMinusInterPolator + end[1] * (interPolator * flip);
        out[2] = start[2] * oneMinusInterPolator + end[2] * (interPolator * flip);
        out[3] = start[3] * oneMinusInterPolator + end[3] * (interPolator * flip);
    }
}
