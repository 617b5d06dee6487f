/*
 * Describes one light source from scene JSON: position, direction, attenuation, an RGB colour as
 * ints, intensity, ambient, diffuse and specular switches, cone bounds and a light type. Each
 * field starts with a default, so a JSON entry only needs to give the values that change. The
 * nested enum reads and writes its type as a lowercase word through a shared name map.
 */
package com.torsano.video.scene.dto;

import android.support.v4.util.ArrayMap;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LightInfo {
    private float[] position = {0, 0, 0};
    private float[] direction = {0, 0, 1};
    private float[] attenuation = {0.8f, 0, 0};
    /**
     * The colour is stored as three integer channel values rather than floats.
     */
    private int[] color = {70, 70, 70};
    private float intensity = 0.5f;
    private boolean useAmbient = true;
    private boolean useDiffuse = true;
    private boolean useSpecular = true;
    private float innerCone = 0;
    private float outerCone = 0.2f;
    private LightType type = LightType.DIRECTIONAL;

    public enum LightType {
        POINT, DIRECTIONAL, SPOT;

        /**
         * One map is used both ways: forValue looks up by lowercase name, and toValue searches it
         * for the entry whose value is this constant.
         */
        private static ArrayMap<String, LightType> namesMap = new ArrayMap<>(3);

        static {
            namesMap.put("point", POINT);
            namesMap.put("directional", DIRECTIONAL);
            namesMap.put("spot", SPOT);
        }

        @JsonCreator
        public static LightType forValue(String value) {
            // Lookup ignores case, so "Spot" and "SPOT" both give SPOT; any name not in the map
            // gives DIRECTIONAL.
            LightType lightType =  namesMap.get(value.toLowerCase());
            if (lightType == null) {
                return DIRECTIONAL;
            }
            return lightType;
        }

        @JsonValue
        public String toValue() {
            for (Map.Entry<String, LightType> entry : namesMap.entrySet()) {
                if (entry.getValue() == this) {
                    return entry.getKey();
                }
            }
            return null;
        }

        /**
         * Returns the map's keys, so the order follows ArrayMap's internal order rather than the
         * order of the put calls.
         */
        public static String[] names() {
            return namesMap.keySet().toArray(new String[namesMap.size()]);
        }
    }

    public LightType getType() {
        return type;
    }

    public float[] getPosition() {
        return position;
    }

    public float[] getDirection() {
        return direction;
    }

    public int[] getColor() {
        return color;
    }

    public float getIntensity() {
        return intensity;
    }

    public boolean getUseAmbient() {
        return useAmbient;
    }

    public boolean getUseDiffuse() {
        return useDiffuse;
    }

    public boolean getUseSpecular() {
        return useSpecular;
    }

    public float[] getAttenuation() {
        return attenuation;
    }

    public float getInnerCone() {
        return innerCone;
    }

    public float getOuterCone() {
        return outerCone;
    }
}
