/*
 * Holds one downloadable entry: a key that never changes, plus a title, a path string and a
 * visibility flag that can all change. The shorter constructors pass on to the four-argument one,
 * which fills a missing path with null and a missing flag with false.
 */
package com.torsano.model;

import java.io.File;

/**
 * key is fixed once built; title, path and visibility can change later, and each setter returns
 * this so calls can be chained.
 */
public class DownloadableItem {
    public final String key;
    public String title;
    public String path;
    public boolean visible;

    public DownloadableItem(final String key, final String title) {
        this(key, title, null);
    }

    public DownloadableItem(final String key, final String title, final String path) {
        this(key, title, path, false);
    }

    public DownloadableItem(final String key, final String title, final String path, boolean visible) {
        this.key = key;
        this.title = title;
        this.path = path;
        this.visible = visible;
    }

    public DownloadableItem setPath(String path) {
        this.path = path;
        return this;
    }

    public DownloadableItem setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }


    public DownloadableItem setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The path must be set first: the two-argument constructor leaves it null, and new File(null)
     * throws NullPointerException.
     */
    public File getPath() {
        // A new File is built from the current string on each call, so it reflects the latest
        // setPath. A File returned earlier keeps the old path.
        return new File(path);
    }
}
