// Stand-in for ExoPlayer 2.x (r2.0-r2.4 API; not served by Maven Central): only the members the app calls; plays nothing.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
