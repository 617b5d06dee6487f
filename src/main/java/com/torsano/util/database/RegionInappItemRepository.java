/*
 * Storage contract for region in-app items: upsert one item, read them all, or clear them.
 */
package com.torsano.util.database;

import com.torsano.model.RegionInappItemInfo;

import java.util.List;

public interface RegionInappItemRepository {
    long insert(RegionInappItemInfo item);
    List<RegionInappItemInfo> getAll();
    void deleteAll();
}
