// Stand-in for ExoPlayer 2.x (r2.0-r2.4 API; not served by Maven Central): only the members the app calls; plays nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class SimpleExoPlayerView extends FrameLayout {

    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(SimpleExoPlayer player) {
        // Only keeps the player, where ExoPlayer's view also renders its video.
        this.player = player;
    }

    /**
     * Ignored here, as is setUseController.
     */
    public void setResizeMode(int resizeMode) {
    }

    public void setUseController(boolean useController) {
    }
}
