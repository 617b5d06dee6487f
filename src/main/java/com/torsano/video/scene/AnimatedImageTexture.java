/*
 * Wraps one GL texture whose source is either a still image decoded once or an animated WebP drawn
 * frame by frame. load picks the path by file extension, advance moves the current frame by
 * wall-clock time, and getTexture renders and uploads that frame only when it has changed. Frame
 * bitmaps may be kept in a cache whose size budget is shared by every instance through static
 * counters, and release gives that budget back. Calls that touch GL need the context current on
 * the calling thread.
 */
package com.torsano.video.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.facebook.animated.webp.WebPFrame;
import com.facebook.animated.webp.WebPImage;
import com.torsano.util.FileUtils;
import com.torsano.video.TextureLoader;

/**
 * GL texture backed by either a static image or an animated WebP whose frames are rendered on demand.
 */

public class AnimatedImageTexture {
    private static final String TAG = AnimatedImageTexture.class.getSimpleName();
    /**
     * Budget in KB for all instances together: a fifth of the heap limit, e.g. 256 MB gives 52428
     * KB.
     */
    private static long maxCacheSize = Runtime.getRuntime().maxMemory() / 1024 / 5; // use 1/5 of runtime memory for caching KB
    /**
     * Sum of cachedBytes across all instances that currently hold a frame cache.
     */
    private static long usedCacheSize = 0; // KB

    private SceneProvider loader;
    private boolean animated;
    private boolean loaded;
    private int textureId;

    // animation related
    private long cachedBytes = 0;
    /**
     * Zero means loop forever; otherwise the animation plays for speed times the image duration
     * and then stops.
     */
    private int speed;
    private int width, height;
    private int frameCount;
    private int durationMs;
    private int currentFrame;

    private Bitmap[] frameBitmaps;
    private Bitmap scratchBitmap;
    /**
     * Frame last uploaded to the texture; -1 forces the next getTexture to upload.
     */
    private int renderedFrame;
    private long startTime;
    private long frameStartTime;

    private WebPFrame[] frames;

    public AnimatedImageTexture(SceneProvider loader) {
        super();

        this.loaded = false;
        this.cachedBytes = 0;
        this.loader = loader;
    }

    public boolean load(String sourceInfo, int speed) {
        boolean loaded = false;
        // Reset runs before release so a reload always restarts from frame 0 with nothing
        // uploaded.
        reset();
        if (this.loaded) {
            release();
        }

        if (sourceInfo != null && loader != null) {
            String ext = FileUtils.getFileExtension(sourceInfo).toLowerCase();
            if (ext.equals("webp")) {
                animated = true;
                loaded = loadWebP(sourceInfo, speed);
            } else {
                animated = false;
                byte[] bytes = loader.loadBytes(sourceInfo);
                if (bytes != null) {
                    textureId = TextureLoader.loadTexture(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                    if (textureId >= 0) {
                        loaded = true;
                    }
                }
            }

            if (loaded) {
                this.loaded = true;
            }
        }
        return loaded;
    }

    /**
     * Returns false when nothing is loaded, or when a timed animation has run past durationMs;
     * still images always report true.
     */
    public boolean advance() {
        boolean advanced = false;
        if (this.loaded) {
            if (!animated) {
                // static images always advance
                advanced = true;
            } else {
                long time = System.currentTimeMillis();
                long duration = time - startTime;
                // The first call only starts the clock and shows frame 0.
                if (startTime == 0) {
                    startTime = time;
                    frameStartTime = time;
                    currentFrame = 0;
                } else if (duration <= durationMs || speed == 0) {
                    duration = time - frameStartTime;
                    long frameDuration = frames[currentFrame].getDurationMs();
                    if (duration > frameDuration) {
                        // Skips as many frames as whole frame durations have passed. For example,
                        // with 100 ms frames and 350 ms elapsed, 3 frames are dropped,
                        // frameStartTime moves 300 ms and the 50 ms remainder counts toward the
                        // next frame. All skipped frames use the current frame's duration.
                        int dropFrames = (int) (duration / frameDuration);
                        frameStartTime += dropFrames * frameDuration;
                        currentFrame = (currentFrame + dropFrames) % frameCount;
                    }
                } else {
                    return advanced;
                }
                advanced = true;
            }
        }
        return advanced;
    }

    public int getTexture() {
        if (!loaded) {
            return 0;
        }

        if (!animated) {
            return textureId;
        }

        // Uploads only on a frame change, so repeated calls within one frame cost nothing.
        if (currentFrame != renderedFrame) {
            Bitmap bitmap = null;
            if (frameBitmaps != null) {
                bitmap = frameBitmaps[currentFrame];
                if (bitmap == null) {
                    // The first uncached frame takes over the preallocated scratch bitmap; later
                    // ones allocate their own, so each cached frame is rendered only once.
                    if (scratchBitmap != null) {
                        bitmap = scratchBitmap;
                        scratchBitmap = null;
                    } else {
                        bitmap = createBlankBitmap(width, height);
                    }
                    frames[currentFrame].renderFrame(width, height, bitmap);
                    frameBitmaps[currentFrame] = bitmap;
                }
            } else {
                // Without a cache, every frame is drawn into the single scratch bitmap, which is
                // then overwritten.
                bitmap = scratchBitmap;
                frames[currentFrame].renderFrame(width, height, bitmap);
            }

            uploadTexture(textureId, bitmap);
            renderedFrame = currentFrame;
        }

        return textureId;
    }

    public void reset() {
        currentFrame = 0;
        renderedFrame = -1;
        startTime = 0;
        frameStartTime = 0;
    }

    public void release() {
        scratchBitmap = null;
        if (frameBitmaps != null) {
            frameBitmaps = null;
            // Returns this instance's reservation to the shared budget so other textures can
            // cache.
            usedCacheSize -= cachedBytes;
            Log.d(TAG, "cache freed: " + cachedBytes + "KB, status " + usedCacheSize + "/" + maxCacheSize + "KB");
            cachedBytes = 0;
        }
        if (frames != null) {
            for (WebPFrame frame : frames) {
                frame.dispose();
            }
            frames = null;
        }

        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }

        loaded = false;
        frameCount = 0;
        System.gc();
    }

    private boolean loadWebP(String sourceInfo, int speed) {
        boolean created = false;
        byte[] bytes = loader.loadBytes(sourceInfo);
        if (bytes != null) {
            WebPImage image = WebPImage.create(bytes);
            if (image != null) {
                this.speed = speed;
                // Total play time in ms is the image duration scaled by speed; a speed of 0 makes
                // it 0.
                durationMs = image.getDuration() * speed;
                frameCount = image.getFrameCount();
                width = image.getWidth();
                height = image.getHeight();
                scratchBitmap = createBlankBitmap(width, height);
                // ARGB_8888 uses 4 bytes per pixel. A 512x512 frame is 1048576 bytes, so 20 frames
                // reserve 20480 KB.
                cachedBytes = (scratchBitmap.getByteCount() * frameCount) / 1024; // KB
                Log.d(TAG, "Dimension " + image.getWidth() + " " + image.getHeight());
                Log.d(TAG, "maxCacheSize: " + maxCacheSize + "KB usedCacheSize: " + usedCacheSize + "KB neededSize: " + cachedBytes + "KB");
                // Caching needs a looping animation and enough budget left for every frame at
                // once.
                if (speed == 0 && cachedBytes <= maxCacheSize - usedCacheSize) {
                    frameBitmaps = new Bitmap[frameCount];
                    usedCacheSize += cachedBytes;
                    Log.d(TAG, "cache enabled");
                } else {
                    cachedBytes = 0;
                    Log.d(TAG, "cache disabled");
                }
                Log.d(TAG, maxCacheSize - usedCacheSize + "KB left");
                frames = new WebPFrame[frameCount];
                // All frames are fetched before image.dispose so they stay usable afterwards.
                for (int i = 0; i < frameCount; i++) {
                    frames[i] = image.getFrame(i);
                }

                textureId = TextureLoader.generateTextureId();
                int duration = image.getDuration();
                Log.i(TAG, "webp loaded. total frames: " + frameCount + ", total duration: " + duration);
                image.dispose();
                created = true;
            }
        }
        return created;
    }

    private Bitmap createBlankBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Unbinds afterwards so the upload leaves no texture bound.
     */
    private static void uploadTexture(int textureId, Bitmap bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
