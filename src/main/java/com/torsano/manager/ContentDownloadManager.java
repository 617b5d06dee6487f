/*
 * Contract for getting downloadable content by id, watching its download progress as a fraction,
 * and dropping a cached request for an id.
 */
package com.torsano.manager;

import com.torsano.base.optional.Optional;
import com.torsano.model.DownloadableItem;

import io.reactivex.Observable;

/**
 * Resource management facility for downloading files remotely.
 */
public interface ContentDownloadManager {
    Observable<Double> getProgress(String contentId);

    Observable<Optional<DownloadableItem>> getContent(String contentId);

    void evict(String contentId);
}
