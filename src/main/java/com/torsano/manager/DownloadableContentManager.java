/*
 * Downloads server-listed content into a local directory, keeps a database record per item and
 * publishes per-id progress. A cached map of server entries keyed by id is compared with the
 * stored record: a missing record, a different MD5 hash, or a record not marked visible starts a
 * download. After that the file's hash is checked, zip archives are extracted, and the record is
 * marked visible. Each download is shared through a replayed observable in downloadCache and its
 * progress through a BehaviorSubject in progressSubjects, and both are dropped on error so the
 * next getContent call retries. At construction the server list is also used once to prune local
 * records the server no longer lists.
 */
package com.torsano.manager;

import android.util.Pair;
import android.webkit.URLUtil;

import com.dramezo.api.dto.DownloadableContentInfoEntry;
import com.dramezo.api.service.DownloadableContentObservables;
import com.torsano.ApiManager;
import com.torsano.base.cache.CancelStrategy;
import com.torsano.base.cache.SingleCache;
import com.torsano.base.optional.Optional;
import com.torsano.model.DownloadableItem;
import com.torsano.util.FileDownloader;
import com.torsano.util.FileUtils;
import com.torsano.util.Logger;
import com.torsano.util.database.DownloadableItemDao;
import com.torsano.util.database.DownloadableItemDatabase;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.subjects.Subject;
import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadableContentManager implements ContentDownloadManager {
    /**
     * Target directory for every download; createTargetFile creates it when missing.
     */
    private static final String downloadDirPath = ApiManager.dataDirectory + File.separator + "AzarDownloaded";
    /**
     * Per-id shared download stream; getContent reuses an entry instead of starting a second
     * download, and errors or evict remove it.
     */
    private final Map<String, Observable<Optional<DownloadableItem>>> downloadCache = new ConcurrentHashMap<>();
    /**
     * Per-id progress from 0.0 to 1.0, kept in a BehaviorSubject so a new subscriber at once gets
     * the latest fraction.
     */
    private final Map<String, Subject<Double>> progressSubjects = new ConcurrentHashMap<>();
    /**
     * Caches the server content list turned into a map keyed by entry id; if two entries share an
     * id, the later one wins.
     */
    private final SingleCache<Map<String, DownloadableContentInfoEntry>> contentListCache = new SingleCache<>(CancelStrategy.RESET, 0, () ->
        DownloadableContentObservables.getDownloadableContentInfo(ApiManager.getClientProperties()).toSingle()
            .map(info -> {
                Logger.logVerbose("DNITMSRC", "server data = " + info);

                List<DownloadableContentInfoEntry> entries = info.getEntries();
                Map<String, DownloadableContentInfoEntry> entryMap = new HashMap<>(entries.size());

                for (DownloadableContentInfoEntry entry : entries) {
                    entryMap.put(entry.getId(), entry);
                }
                return entryMap;
            })
    );

    /**
     * Local records of items; a record's title is compared with the server MD5 hash, and visible
     * marks a download as complete and usable.
     */
    private DownloadableItemDao localStore = DownloadableItemDatabase.getInstance();

    /**
     * Holder idiom: the single instance is built when getInstance first touches this class, which
     * also starts the server sync in the constructor.
     */
    private static class InstanceHolder {
        private static ContentDownloadManager INSTANCE = new DownloadableContentManager();
    }

    public static ContentDownloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DownloadableContentManager() {
        // Fetches the server list once and prunes local records on an IO thread; errors are
        // ignored, so a failed fetch just skips pruning.
        contentListCache.get().observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(contentList -> syncLocalWithServer(contentList), e -> {
                });
    }

    /**
     * For each local record, a server-listed item is re-requested through getContent only when its
     * id is MatchModel_V2, while an item the server no longer lists has its file deleted if
     * present and its record removed.
     */
    private void syncLocalWithServer(Map<String, DownloadableContentInfoEntry> contentList) {
        Logger.logVerbose("DNITMSRC", "syncLocalWithServer");

        List<DownloadableItem> localData = localStore.getAll();

        for (DownloadableItem localItem : localData) {
            final String id = localItem.key;
            if (contentList.containsKey(id)) {
                // item still exists on server
                if (isMatchModel(id)){
                    // should refresh it
                    getContent(id).subscribe((Consumer<Optional<DownloadableItem>>) fileInfo ->{}, e -> {});
                }
            } else {
                // item is deleted from server.... but it could still exist on client
                if (localItem.getPath().exists()) {
                    // exists, should delete file
                    if (!deleteOutdatedFile(null, localItem)) {
                        // A null entry makes hasSameHash false, so false here means the delete
                        // itself failed; the record is kept so a later sync can try again.
                        continue;
                    }
                }
                localStore.delete(localItem);
            }
        }
    }

    /**
     * Only this exact id is refreshed during sync; other server-listed items wait until someone
     * requests them.
     */
    private static boolean isMatchModel(String id){
        return "MatchModel_V2".equals(id);
    }

    @Override
    public synchronized Observable<Optional<DownloadableItem>> getContent(final String id) {
        Observable<Optional<DownloadableItem>> result = downloadCache.get(id);

        if (result != null) {
            result = result.takeLast(1);
        } else {
            result = Single.zip(
                    contentListCache.get()
                            .map(entryMap -> Optional.ofNullable(entryMap.get(id)))
                            .observeOn(io.reactivex.schedulers.Schedulers.io())
                            .doOnError((Consumer<Throwable>) t -> logError(t))
                            .onErrorReturn(t -> Optional.empty()),
                    Single.fromCallable(() -> Optional.ofNullable(localStore.getById(id))).subscribeOn(io.reactivex.schedulers.Schedulers.io()),
                    // !! CAUTION, note the order of arguments
                    (remote, local) -> new DownloadPair(remote, local)
            ).flatMapObservable(pair -> {
                // With neither a server entry nor a local record there is nothing to serve, so
                // control falls to the error at the end.
                if (pair.entry == null && pair.localContent == null) {
                    Logger.logVerbose("DNITMSRC", "failed to load data");
                } else if (needsDownload(pair.entry, pair.localContent)) {
                    Logger.logVerbose("DNITMSRC", "start download " + id);
                    // Deletes the old file only when its hash differs from the server's; with no
                    // record this does nothing, and a matching but not visible record keeps its
                    // file here.
                    deleteOutdatedFile(pair.entry, pair.localContent);
                    return downloadFile(pair.entry, pair.localContent);
                } else {
                    // Reached only with a local record: either the server entry is absent (fetch
                    // failed or item removed) or it matches the stored hash and visible is set.
                    File path = pair.localContent.getPath();
                    // Serves the stored item only when it is marked complete and its path still
                    // exists; progress goes straight to 1.0.
                    if (pair.localContent.visible && path.exists()) {
                        Logger.logVerbose("DNITMSRC", "already downloaded: " + id);
                        logMessage("already downloaded id:" + id);
                        publishProgress(id, 1.0);
                        return Observable.just(Optional.of(pair.localContent));
                    } else {
                        Logger.logVerbose("DNITMSRC", "illegal state: " + id);
                        // Drops the record only when its file is already gone or was just deleted,
                        // so the record is not removed while its file stays behind.
                        if (!path.exists() || FileUtils.deleteFileOrDirectory(path)) {
                            localStore.delete(pair.localContent);
                            logMessage(id + " is deleted bcz no key");
                        }

                        logError(new IllegalStateException("only illegal state local data exists"));
                    }
                }

                // Every branch that returns neither a download nor the stored item ends here, and
                // the doOnError below then clears this id's cache entries.
                return Observable.error(new RuntimeException("file not downloaded"));
            }).doOnError((Consumer<Throwable>) t -> {
                logMessage("download error id: " + id + " error: " + t.toString());
                logError(t);
                // Removing both entries lets the next getContent call start over instead of
                // replaying this error.
                downloadCache.remove(id);
                progressSubjects.remove(id);
            }).replay(1).autoConnect();
            downloadCache.put(id, result);
            // Seeds or resets this id's progress to 0.0 for the new attempt.
            publishProgress(id, 0.0);
            result = result.takeLast(1);
        }
        return result;
    }

    @Override
    public Observable<Double> getProgress(String id) {
        Subject<Double> item = progressSubjects.get(id);
        return item != null ? item : publishProgress(id, 0d);
    }

    @Override
    public synchronized void evict(String id) {
        downloadCache.remove(id);
    }

    /**
     * A download is needed only when the server lists the item and the local record is missing,
     * has a different hash, or is not visible. With no server entry the result is false, so a
     * failed server fetch falls back to local data.
     */
    private static boolean needsDownload(DownloadableContentInfoEntry entry, DownloadableItem localFile) {
        boolean result = false;
        if (entry != null) {
            if (localFile == null) {
                result = true;
            } else if (!hasSameHash(entry, localFile) || !localFile.visible) {
                result = true;
            }
        }
        return result;
    }

    private static boolean hasSameHash(DownloadableContentInfoEntry entry, DownloadableItem localFile) {
        // Compares the server MD5 with the record's title and gives false when either side is
        // null.
        return entry != null && localFile != null && entry.getMd5Hash().equals(localFile.title);
    }

    /**
     * Returns true only when a deletion was tried and succeeded; no record means nothing to
     * delete, and a matching hash keeps the file.
     */
    private static boolean deleteOutdatedFile(DownloadableContentInfoEntry validEntry, DownloadableItem localFile) {
        boolean result = false;

        if (localFile == null){
            Logger.logVerbose("DNITMSRC", "file not deleted because local data does not exist.");
        } else if (hasSameHash(validEntry, localFile)){
            Logger.logVerbose("DNITMSRC", "file not deleted because version is same.");
        } else {
            Logger.logVerbose("DNITMSRC", "try to file delete");
            result = FileUtils.deleteFileOrDirectory(localFile.getPath());
        }
        return result;
    }

    /**
     * Creates the target file, stores the record as not visible before the transfer starts, then
     * streams progress and checks the result. The record is marked visible only after the file's
     * MD5 matches the server hash.
     */
    private Observable<Optional<DownloadableItem>> downloadFile(DownloadableContentInfoEntry entry, DownloadableItem downloadablePokemonLocalData) {
        Logger.logVerbose("DNITMSRC", "file download " + entry.getId());

        File file;
        try {
            file = createTargetFile(entry.getUrl());
        } catch (IOException e) {
            // Removes this id's cached stream so a later call can retry.
            handleError(e, entry.getId());
            return Observable.error(new RuntimeException("file not downloaded"));
        }

        // Reuses the existing record so its key is kept; otherwise builds one from the entry's id
        // and MD5 hash.
        DownloadableItem localData = downloadablePokemonLocalData != null ? downloadablePokemonLocalData : toLocalModel(entry);

        // Saving the record as not visible first means an interrupted download leaves a record
        // that needsDownload will fetch again.
        localData.setPath(file.getAbsolutePath()).setVisible(false);

        localStore.insert(localData);

        return new FileDownloader(entry.getUrl(), file)
                .observeProgress()
                .doOnNext(status -> {
                    // Fraction of bytes received, for example 512 of 2048 gives 0.25; the cast
                    // makes this double division, so a totalBytes of zero gives NaN or infinity
                    // rather than an exception.
                    publishProgress(entry.getId(), (double) status.bytesDownloaded / status.totalBytes);
                })
                .takeLast(1)
                .doOnNext(status -> {
                    // Only the final status gets past takeLast(1), and progress is then set to
                    // exactly 1.0.
                    publishProgress(entry.getId(), 1.0);
                })
                .doOnError((Consumer<Throwable>) t -> handleError(t, entry.getId()))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .<Optional<DownloadableItem>>map(status -> {
                    // Hashing runs on an IO thread because of the observeOn above.
                    String hash = FileUtils.calculateMd5(file.getAbsolutePath());
                    if (entry.getMd5Hash().equals(hash)) {
                        logMessage("download completed id: " + entry.getId() + "(" + status.bytesDownloaded + "/" + status.totalBytes + ")");

                        // The title now holds the verified hash that hasSameHash compares against
                        // later.
                        localData.setPath(file.getAbsolutePath()).setVisible(true).setTitle(hash);

                        localStore.update(localData);

                        try {
                            // For a zip archive the record's path is switched to the extracted
                            // folder before it is returned.
                            unzipIfNeeded(localData);
                            return Optional.ofNullable(localData);
                        } catch (IOException e) {
                            // A failed extraction hides the record again so the next request
                            // downloads it anew.
                            localData.setVisible(false);
                            localStore.update(localData);
                            handleError(e, localData.key);
                        }
                    } else {
                        handleError(new RuntimeException("file is not valid"), entry.getId());

                        // The mismatching file is removed but the record stays, not visible, so a
                        // later request downloads it again.
                        FileUtils.deleteFileOrDirectory(file);

                        logMessage(localData.key + " is deleted bcz invalid file");
                    }
                    // An empty result covers both a hash mismatch and a failed extraction and
                    // arrives as a value, not an error, so the cache is cleared here by
                    // handleError rather than by getContent's doOnError.
                    return Optional.empty();
                }).toObservable();
    }

    /**
     * Pushes the value into an existing subject, or creates one seeded with it, and returns the
     * subject either way.
     */
    private Subject<Double> publishProgress(String id, double progress) {
        Subject<Double> subject = progressSubjects.get(id);
        if (subject != null) {
            subject.onNext(progress);
        } else {
            subject = io.reactivex.subjects.BehaviorSubject.createDefault(progress);
            progressSubjects.put(id, subject);
        }
        return subject;
    }

    /**
     * Extracts only when the extension is exactly the lowercase string zip; other files stay as
     * downloaded.
     */
    private synchronized void unzipIfNeeded(DownloadableItem fileInfo2) throws IOException {
        File zip = fileInfo2.getPath();
        String ext = FileUtils.getFileExtension(zip);
        if ("zip".equals(ext)) {
            unzip(fileInfo2);
        }
    }

    /**
     * Counts as success only when the result is a non-empty directory; the archive is then deleted
     * and the record points at the folder. Otherwise it throws IOException and the record keeps
     * the archive path.
     */
    private synchronized void unzip(DownloadableItem fileInfo2) throws IOException {
        File zipFile = fileInfo2.getPath();
        File unzipDir = FileUtils.unzipToSiblingDir(zipFile);
        if (unzipDir != null && unzipDir.exists() && unzipDir.isDirectory() && unzipDir.listFiles().length > 0) {
            FileUtils.deleteFile(zipFile.getAbsolutePath());
            fileInfo2.setPath(unzipDir.getAbsolutePath());
            localStore.update(fileInfo2);
        } else {
            throw new IOException("unzip failed");
        }
    }

    /**
     * Creates the download directory when missing and names the file with URLUtil.guessFileName
     * from the URL; throws IOException only when the directory cannot be made.
     */
    private static File createTargetFile(String url) throws IOException {
        File dir = new File(downloadDirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.logVerbose("DNITMSRC", "generateFileFromUrl : dir creation failed.");
            throw new IOException("generateFileFromUrl : dir creation failed.");
        }
        return new File(downloadDirPath, URLUtil.guessFileName(url, null, null));
    }

    private static DownloadableItem toLocalModel(DownloadableContentInfoEntry entry) {
        return new DownloadableItem(entry.getId(), entry.getMd5Hash());
    }

    private static void logError(Throwable t) {
    }

    private void removeFromCache(String id) {
        if (id != null) {
            downloadCache.remove(id);
        }
    }

    /**
     * Clears only the download stream; the progress subject stays in place.
     */
    private void handleError(Throwable throwable, String id) {
        logError(throwable);
        removeFromCache(id);
    }

    /**
     * Unpacks the two Optionals into nullable fields, entry from the server and localContent from
     * the database, for the null checks in getContent.
     */
    private class DownloadPair extends Pair<DownloadableContentInfoEntry, DownloadableItem> {
        DownloadableContentInfoEntry entry;
        DownloadableItem localContent;

        DownloadPair(Optional<DownloadableContentInfoEntry> optEntry, Optional<DownloadableItem> optLocalContent) {
            super(optEntry.orElseNull(), optLocalContent.orElseNull());
            this.entry = this.first;
            this.localContent = this.second;
        }
    }

    private static void logMessage(String message) {
    }
}
