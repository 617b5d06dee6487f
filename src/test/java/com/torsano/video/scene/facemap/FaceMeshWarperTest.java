/*
 * Exercises FaceMeshWarper.warp without GL: each warper gets a 400-float output buffer and its
 * region flags by reflection, input point k sits at (k, 1000 + k) unless overridden, and the tests
 * compare slices of the result, where point i fills indices 2i and 2i + 1.
 */
package com.torsano.video.scene.facemap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * FaceMeshWarper's point maths on 68 landmarks (no GL). The class has no constructor or setter for its
 * output buffer and region flags and nothing in the app creates one, so the test gives it both directly.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceMeshWarperTest {

    private static FaceMeshWarper warper(String... flags) throws Exception {
        FaceMeshWarper warper = new FaceMeshWarper();
        set(warper, "outputBuffer", FloatBuffer.allocate(400));
        for (String flag : flags) set(warper, flag, true);
        return warper;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // An unknown field name fails the test with NoSuchFieldException.
        Field field = FaceMeshWarper.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Landmark k at (k, 1000 + k), with the given overrides as {k, x, y}. */
    private static float[] landmarks(float[]... overrides) {
        float[] p = new float[136];
        // All coordinates differ, so a dropped, repeated or reordered point breaks the exact
        // comparisons.
        for (int k = 0; k < 68; k++) { p[2 * k] = k; p[2 * k + 1] = 1000 + k; }
        for (float[] o : overrides) { p[2 * (int) o[0]] = o[1]; p[2 * (int) o[0] + 1] = o[2]; }
        return p;
    }

    @Test
    public void withoutOptionalRegionsEachLandmarkUpTo65IsWrittenOnceInOrder() throws Exception {
        float[] in = landmarks();
        float[] out = warper().warp(in);
        // contour, brows, nose, eyes (shared corners once), lips: exactly landmarks 0..65.
        assertArrayEquals(Arrays.copyOf(in, 132), Arrays.copyOf(out, 132), 0f);
        // Index 132 would hold a 67th point's x; input point 66 has x 66, so 0 shows it was not
        // copied.
        assertEquals(0f, out[132], 0f);
        // The next call writes from the start again.
        assertArrayEquals(Arrays.copyOf(in, 132), Arrays.copyOf(warper().warp(in), 132), 0f);
    }

    @Test
    public void optionalRegionsMoveTheirPointsByTheDocumentedFactors() throws Exception {
        // Brows: the inner point lies 70% of the way from landmark 27 to 21.
        float[] brows = warper("includeBrows").warp(landmarks(new float[]{21, 100, 50}, new float[]{27, 120, 50}));
        // 120 + 0.7 × (100 − 120) = 106; indices 44 and 45 are output point 22.
        assertEquals(106f, brows[34 + 10], 1e-4f);
        assertEquals(50f, brows[34 + 11], 1e-4f);

        // Jaw: with the nose (33) at (100,100), the chin (8) 40 px below goes to 60 px below and 27 to 2.8x.
        float[] jaw = warper("includeJaw").warp(landmarks(new float[]{33, 100, 100}, new float[]{8, 100, 140},
                new float[]{27, 100, 80}));
        // Chin offset 40 × 1.5 = 60 gives y 160; point 27 at −20 × 2.8 = −56 gives y 44; both
        // follow the 66 base points.
        assertArrayEquals(new float[]{100, 44, 100, 160}, Arrays.copyOfRange(jaw, 132, 136), 1e-3f);

        // Eye skin: points 37, 36, 41 are pushed to twice their distance from the eye centre (36+39)/2.
        float[] eyes = warper("includeNose").warp(landmarks(new float[]{36, 0, 0}, new float[]{39, 20, 0},
                new float[]{37, 14, 4}));
        // Centre (10, 0): 37 at offset (4, 4) becomes (18, 8), and 36 at offset (−10, 0) becomes
        // (10 − 20, 0) = (−10, 0); they are output points 48 and 49.
        assertArrayEquals(new float[]{18, 8, -10, 0}, Arrays.copyOfRange(eyes, 96, 100), 1e-4f);
    }
}
