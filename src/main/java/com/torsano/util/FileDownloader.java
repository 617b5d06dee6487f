package com.torsano.util;

import io.reactivex.BackpressureStrategy;
import io.reactivex.h_2;

import java.io.File;
import java.io.IOException;

import com.torsano.base.thread.AppSchedulers;

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.v;
import okhttp3.w;
import okhttp3.y;

import okio.c;
import okio.d;
import okio.j;
import okio.p;

/**
 * 파일 다운로드 클래스.
 */
public class FileDownloader
{
    /**
     * bytesDownloaded counts from the start of the file, including bytes already on disk before a
     * resume.
     */
    public static class DownloadProgress
    {
        public final long bytesDownloaded;
        public final long totalBytes;

        public DownloadProgress(long bytesDownloaded, long totalBytes)
        {
            this.bytesDownloaded = bytesDownloaded;
            this.totalBytes = totalBytes;
        }
    }

    private static final String tag = FileDownloader.class.getName();

    private String url;
    private File file;
    private okhttp3.e call;
    /**
     * This object is also the lock that guards cancelled and hasReceivedBytes.
     */
    private final io.reactivex.subjects.a<DownloadProgress> progressSubject = io.reactivex.subjects.a.a();
    private boolean cancelled;
    private boolean hasReceivedBytes;

    /**
     * Constructor.
     * @param url 다운로드 URL
     * @param file 다운로드 받은 파일을 저장할 경로
     */
    public FileDownloader(String url, File file)
    {
        this.url = url;
        this.file = file;
    }

    private void deleteFile()
    {
        boolean deleted = file.delete();
        Logger.logDebug(tag, "Trying to delete canceled file: " + deleted);
    }

    /**
     * Runs at most once while a call is set; a second start throws. The download resumes from the
     * current file length, so a 4096-byte partial file sends "bytes=4096-".
     */
    private void startDownload()
    {
        if (call != null)
        {
            throw new IllegalStateException("Download already started");
        }

        long fileSize = 0L;

        if (file.exists())
        {
            fileSize = file.length();
        }

        y request = new y.a()
            .b("Range", "bytes=" + fileSize + "-")
            .a(url)
            .a();

        final long finalFileSize = fileSize;
        w httpClient = new w.a()
            .a(chain -> {
                aa originalResponse = chain.a(chain.a());
                // For "bytes 4096-9999/10000", splitting on "/" gives two fields, and 10000
                // becomes the total. A header without "/", or a non-numeric total, keeps the body
                // length.
                String contentRange = originalResponse.f().a("Content-Range");

                ab originalBody = originalResponse.g();
                if (originalBody != null)
                {
                    // Default total is the body length, which for a ranged reply covers only the
                    // remaining bytes.
                    long totalSize = originalBody.b();

                    if (contentRange != null && !contentRange.isEmpty())
                    {
                        String[] fields = contentRange.split("/");

                        if (fields.length == 2)
                        {
                            try
                            {
                                long contentLength = Long.parseLong(fields[1]);
                                totalSize = contentLength;
                            }
                            catch (NumberFormatException e)
                            {
                                Logger.logErrorWithThrowable(tag, "failed to parse Content-Range", e);
                            }
                        }
                    }

                    Logger.logDebug(tag, "Content-Range: " + contentRange + ", File size: " + finalFileSize + "/" + totalSize);

                    // The body is replaced so each read reports progress offset by the bytes
                    // already on disk.
                    return originalResponse.h()
                        .a(new ProgressResponseBody(finalFileSize, totalSize, originalResponse.g()))
                        .a();
                }
                else
                {
                    return originalResponse;
                }
            })
            .a();

        call = httpClient.a(request);
        call.a(new okhttp3.f()
        {
            @Override
            public void a(okhttp3.e call, IOException e)
            {
                // Clearing call lets a later subscription start the download again.
                FileDownloader.this.call = null;
                progressSubject.a(e);
            }

            @Override
            public void a(okhttp3.e call, aa response) throws IOException
            {
                // An unsuccessful response is sent to subscribers as an error and the file is
                // deleted before the exception is rethrown.
                if (!response.c())
                {
                        IOException e = new IOException("Unexpected code " + response);
                        progressSubject.a(e);

                        deleteFile();

                        throw e;
                }

                d sink = null;
                try
                {
                    sink = j.a(j.b(file));
                    ab body = response.g();
                    if (body != null)
                    {
                        // Reading through the wrapped source is what emits progress while the body
                        // is written.
                        sink.a(body.c());
                    }

                    StreamUtils.closeQuietly(sink);
                    sink = null;

                    FileDownloader.this.call = null;

                    boolean cancelledAndEmpty;
                    synchronized (progressSubject)
                    {
                        // hasReceivedBytes is set only when the body reaches end of stream, so any
                        // cancellation before the end deletes the file.
                        cancelledAndEmpty = cancelled && !hasReceivedBytes;
                    }

                    if (cancelledAndEmpty)
                    {
                        deleteFile();
                    }
                }
                catch (IOException e)
                {
                    FileDownloader.this.call = null;
                    progressSubject.a(e);
                    throw new IOException(e);
                }
                finally
                {
                    // The sink is nulled after the normal close, so this only closes it on the
                    // error path.
                    StreamUtils.closeQuietly(sink);
                }
            }
        });
    }

    /**
     * Delegates type and length to the original body and only wraps its source to report progress.
     */
    private class ProgressResponseBody extends ab
    {
        private final ab responseBody;
        private final long startOffset;
        private final long totalSize;
        private okio.e bufferedSource;

        ProgressResponseBody(long startOffset, long totalSize, ab responseBody)
        {
            this.startOffset = startOffset;
            this.totalSize = totalSize;
            this.responseBody = responseBody;
        }

        @Override
        public v a()
        {
            return responseBody.a();
        }

        @Override
        public long b() {
            return responseBody.b();
        }

        @Override
        public okio.e c()
        {
            // Wrapped once and reused, so repeated calls share one source and totalRead keeps
            // counting.
            if (bufferedSource == null)
            {
                bufferedSource = j.a(wrapSource(responseBody.c()));
            }

            return bufferedSource;
        }

        private p wrapSource(p source) {
            return new okio.f(source) {
                long totalRead = 0L;

                @Override
                public long a(c sink, long length) throws IOException {
                    // Cancellation is checked before and after each read. Once set, reads report
                    // end of stream, which stops the write loop.
                    synchronized (progressSubject) {
                        if (cancelled) {
                            return -1;
                        }
                    }

                    long readSize;
                    try {
                        readSize = super.a(sink, length);
                    } catch (IOException e) {
                        progressSubject.a(e);
                        throw e;
                    }

                    boolean eof = readSize == -1;

                    synchronized (progressSubject) {
                        if (cancelled) {
                            return -1;
                        } else if (eof) {
                            hasReceivedBytes = true;
                        }
                    }

                    // With startOffset 4096 and 1000 bytes read so far, the emitted progress is
                    // 5096 of totalSize.
                    totalRead += eof ? 0 : readSize;

                    if (!progressSubject.n()) {
                        if (progressSubject.b()) {
                            progressSubject.a_(new DownloadProgress(totalRead + startOffset, totalSize));
                        }

                        if (eof) {
                            progressSubject.c();
                        }
                    }

                    return readSize;
                }
            };
        }
    }

    /**
     * 파일 다운로드 진행 상태 반환.
     * @return 다운로드 진행 상태
     */
    public h_2<DownloadProgress> observeProgress()
    {
        // Subscribing starts the download when no call is running. LATEST keeps only the newest
        // progress for a slow observer, delivered on the main scheduler.
        return
            progressSubject
                .a(BackpressureStrategy.LATEST)
                .a(AppSchedulers.mainScheduler())
                .c(subscription -> {
                    if (call == null)
                    {
                        startDownload();
                    }
                });
    }
}
