/*
 * Reads and writes LightInfo with a plain ObjectMapper. Light type names map to LightType in any
 * case, unknown names become DIRECTIONAL, and the enum is written in lower case. Missing keys keep
 * the object's defaults. Unknown keys are ignored by LightInfo itself, since the mapper keeps
 * Jackson's default of failing on them.
 */
package com.torsano.video.scene.dto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LightInfoTest {
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void typeNamesAreReadIgnoringCaseAndUnknownOnesFallBackToDirectional() throws Exception {
        assertEquals(LightInfo.LightType.SPOT, mapper.readValue("{\"type\":\"Spot\"}", LightInfo.class).getType());
        // "laser" names no type, so it falls back to DIRECTIONAL instead of failing.
        assertEquals(LightInfo.LightType.DIRECTIONAL, mapper.readValue("{\"type\":\"laser\"}", LightInfo.class).getType());
    }

    @Test
    public void absentKeysKeepDefaultsAndUnknownKeysAreIgnored() throws Exception {
        LightInfo light = mapper.readValue("{\"intensity\":0.9,\"color\":[1,2,3],\"extra\":true}", LightInfo.class);
        assertEquals(0.9f, light.getIntensity(), 1e-6);
        assertArrayEquals(new int[] {1, 2, 3}, light.getColor());
        // direction was absent from the JSON, so it keeps its default of 0, 0, 1.
        assertArrayEquals(new float[] {0, 0, 1}, light.getDirection(), 0);
    }

    @Test
    public void typeIsWrittenInLowerCase() throws Exception {
        assertEquals("\"point\"", mapper.writeValueAsString(LightInfo.LightType.POINT));
    }
}
