package com.torsano.util.database;

import com.torsano.model.FileInfo2;

import java.util.List;

/**
 * Storage operations for downloadable file records, keyed by FileInfo2.key.
 */
public interface DownloadableItemDao {
    long insert(FileInfo2 item);
    FileInfo2 getById(String id);
    List<FileInfo2> getAll();
    int update(FileInfo2 info);
    int delete(FileInfo2 info);
}
