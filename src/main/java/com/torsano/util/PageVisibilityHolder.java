/*
 * Contract for an object whose page visibility can be set and watched as a stream.
 */
package com.torsano.util;

import io.reactivex.Observable;

public interface PageVisibilityHolder {
    Observable<PageVisibility> getPageVisibilityStream();
    void setPageVisibility(PageVisibility visibility);
}
