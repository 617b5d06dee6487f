package com.torsano.util;

import io.reactivex.p;

/**
 * Holds a page's visibility: a setter, plus a stream to observe it.
 */
public interface PageVisibilityHolder {
    p<PageVisibility> getPageVisibilityStream();
    void setPageVisibility(PageVisibility visibility);
}
