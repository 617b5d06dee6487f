package com.torsano.video.scene.sticker;

import com.torsano.video.scene.AnimatedImageTexture;

/**
 * Releases the given texture when run; queued onto the GL thread by the Sticker.
 */
final class StickerTextureReleaser implements Runnable {
    private final AnimatedImageTexture texture;

    private StickerTextureReleaser(AnimatedImageTexture texture) {
        this.texture = texture;
    }

    static Runnable create(AnimatedImageTexture texture) {
        return new StickerTextureReleaser(texture);
    }

    @Override
    public void run() {
        texture.release();
    }
}
