/*
 * Holds a framebuffer id and a texture id, exposed only through getters.
 */
package com.torsano.video.texture;

public class FrameBufferInfo {

    private int frameBufferId;
    private int textureId;

    public int getFrameBufferId() { return frameBufferId; }
    public int getTextureId() { return textureId; }

}
