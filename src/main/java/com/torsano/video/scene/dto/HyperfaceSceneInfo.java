/*
 * Top-level scene description bound from JSON. It holds an environment map, arrays of light,
 * head-gear and sticker entries, a face-map section, a name, categories, a z order and a
 * looped-disappear flag. @JsonProperty ties each differently named getter to the same JSON key its
 * setter uses, so reading and writing agree. resourcePath is kept out of JSON and is set by code
 * after loading.
 */
package com.torsano.video.scene.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HyperfaceSceneInfo {
    private String environmentMap;
    private LightInfo[] lightArray;
    private FaceMappingInfo faceMap;
    private HeadGearInfo[] headGearArray;
    private StickerInfo[] stickerArray;
    private String name;
    private String[] categories;
    private int zOrder;
    private boolean animLoopedDisappear;

    @JsonIgnore
    private String resourcePath;

    @JsonProperty("environmentMap")
    public String getEnvironmentMap() {
        return environmentMap;
    }

    /**
     * Without this annotation Jackson would name the property lightArrayInfo from the getter,
     * which would not match the lightArray key used by the setter. The same holds for faceMap,
     * headGearArray and stickerArray.
     */
    @JsonProperty("lightArray")
    public LightInfo[] getLightArrayInfo() {
        return lightArray;
    }

    @JsonProperty("faceMap")
    public FaceMappingInfo getFaceMapInfo() {
        return faceMap;
    }

    @JsonProperty("headGearArray")
    public HeadGearInfo[] getHeadGearArrayInfo() {
        return headGearArray;
    }

    @JsonProperty("stickerArray")
    public StickerInfo[] getStickerArrayInfo() {
        return stickerArray;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    /**
     * The explicit name keeps the key as zOrder; from the getter name alone Jackson's default
     * naming would derive zorder.
     */
    @JsonProperty("zOrder")
    public int getZOrder() {
        return zOrder;
    }

    @JsonProperty("categories")
    public String[] getCategories() {
        return categories;
    }

    @JsonProperty("animLoopedDisappear")
    public boolean isAnimLoopedDisappear() {
        return animLoopedDisappear;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setEnvironmentMap(String environmentMap) {
           this.environmentMap = environmentMap;
    }

    public void setLightArray(LightInfo[] lightArray) {
        this.lightArray = lightArray;
    }

    public void setFaceMap(FaceMappingInfo faceMap) {
        this.faceMap = faceMap;
    }

    public void setHeadGearArray(HeadGearInfo[] headGearArray) {
        this.headGearArray = headGearArray;
    }

    public void setStickerArray(StickerInfo[] stickerArray) {
        this.stickerArray = stickerArray;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    /**
     * Because the parameter is varargs, callers can pass a String[] or list the names one by one.
     */
    public void setCategories(String... categories) {
        this.categories = categories;
    }

    public void setAnimLoopedDisappear(boolean animLoopedDisappear) {
        this.animLoopedDisappear = animLoopedDisappear;
    }
}
