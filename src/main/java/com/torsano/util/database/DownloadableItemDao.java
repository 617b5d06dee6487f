package com.torsano.util.database;

import com.torsano.model.DownloadableItem;

import java.util.List;

/**
 * Storage operations for downloadable file records, keyed by DownloadableItem.key.
 */
public interface DownloadableItemDao {
    long insert(DownloadableItem item);
    DownloadableItem getById(String id);
    List<DownloadableItem> getAll();
    int update(DownloadableItem info);
    int delete(DownloadableItem info);
}
