/*
 * Downloads a URL into a file with OkHttp, resuming from the file's current length, and reports
 * progress as an Rx stream. Subscribing to observeProgress starts the request. An interceptor
 * swaps the response body for ProgressResponseBody, whose wrapped source publishes byte counts to
 * progressSubject while onResponse drains it into the file. progressSubject is used from the
 * OkHttp callback thread and by subscribers, and its monitor also guards the cancelled and
 * hasReceivedBytes flags. A failed request, a non-2xx status, or a read or write error ends the
 * stream with onError.
 */
package com.torsano.util;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.io.File;
import java.io.IOException;

import com.torsano.base.thread.AppSchedulers;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 파일 다운로드 클래스.
 */
public class FileDownloader
{
    /**
     * When resuming, bytesDownloaded includes the bytes already on disk. totalBytes is the full
     * size taken from Content-Range when present, else the body's content length.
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
    /**
     * Non-null only while a request is in flight. startDownload refuses to run while it is set,
     * and observeProgress checks it to avoid starting twice.
     */
    private okhttp3.Call call;
    /**
     * Being a behavior subject, it hands a late subscriber the latest sample first.
     */
    private final io.reactivex.subjects.BehaviorSubject<DownloadProgress> progressSubject = io.reactivex.subjects.BehaviorSubject.create();
    private boolean cancelled;
    /**
     * Set once the wrapped source reaches end of stream. Together with cancelled, it decides
     * whether the file is deleted after writing.
     */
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

    private void startDownload()
    {
        if (call != null)
        {
            throw new IllegalStateException("Download already started");
        }

        // Resume offset: an existing 1000-byte file sends "Range: bytes=1000-", and a missing file
        // sends "bytes=0-".
        long fileSize = 0L;

        if (file.exists())
        {
            fileSize = file.length();
        }

        Request request = new Request.Builder()
            .addHeader("Range", "bytes=" + fileSize + "-")
            .url(url)
            .build();

        final long finalFileSize = fileSize;
        OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                Response originalResponse = chain.proceed(chain.request());
                String contentRange = originalResponse.headers().get("Content-Range");

                ResponseBody originalBody = originalResponse.body();
                if (originalBody != null)
                {
                    // The default total is this body's own length. For a ranged reply that is only
                    // the remainder, and it is -1 when unknown.
                    long totalSize = originalBody.contentLength();

                    if (contentRange != null && !contentRange.isEmpty())
                    {
                        // A header such as "bytes 1000-4999/5000" splits into two fields, and the
                        // part after the slash, 5000, becomes the total. An unparsable total is
                        // logged and the body length is kept.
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

                    // The start offset counts only on a 206 reply, where the server sent just the
                    // remainder. Any other success counts from byte 0, matching the overwrite in
                    // onResponse.
                    return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.code() == 206 ? finalFileSize : 0L, totalSize, originalResponse.body()))
                        .build();
                }
                else
                {
                    return originalResponse;
                }
            })
            .build();

        // Stored before enqueueing so that both guards see the running request.
        call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(okhttp3.Call call, IOException e)
            {
                FileDownloader.this.call = null;
                progressSubject.onError(e);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException
            {
                // A failed status ends the progress stream and deletes the file, including any
                // part kept from earlier runs. The response is closed before the exception is
                // rethrown.
                if (!response.isSuccessful())
                {
                        IOException e = new IOException("Unexpected code " + response);
                        progressSubject.onError(e);

                        deleteFile();

                        response.close();
                        throw e;
                }

                BufferedSink sink = null;
                try
                {
                    // A 206 reply appends to the partial file. Any other success truncates it,
                    // because the body then holds the whole resource.
                    sink = Okio.buffer(response.code() == 206 ? Okio.appendingSink(file) : Okio.sink(file));
                    ResponseBody body = response.body();
                    if (body != null)
                    {
                        // writeAll pulls through the progress source, so samples and completion
                        // are emitted on this callback thread while writing.
                        sink.writeAll(body.source());
                    }

                    // Closed and nulled here so the finally block does not close it again, and so
                    // the data is flushed before any delete.
                    StreamUtils.closeQuietly(sink);
                    sink = null;

                    FileDownloader.this.call = null;

                    boolean cancelledAndEmpty;
                    synchronized (progressSubject)
                    {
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
                    progressSubject.onError(e);
                    throw new IOException(e);
                }
                finally
                {
                    StreamUtils.closeQuietly(sink);
                }
            }
        });
    }

    /**
     * Delegates metadata to the original body and caches a single wrapped source, so every read of
     * this body goes through the progress counting.
     */
    private class ProgressResponseBody extends ResponseBody
    {
        private final ResponseBody responseBody;
        private final long startOffset;
        private final long totalSize;
        private okio.BufferedSource bufferedSource;

        ProgressResponseBody(long startOffset, long totalSize, ResponseBody responseBody)
        {
            this.startOffset = startOffset;
            this.totalSize = totalSize;
            this.responseBody = responseBody;
        }

        @Override
        public MediaType contentType()
        {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public okio.BufferedSource source()
        {
            if (bufferedSource == null)
            {
                bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
            }

            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new okio.ForwardingSource(source) {
                long totalRead = 0L;

                @Override
                public long read(Buffer sink, long length) throws IOException {
                    // Returning -1 reports end of stream, which stops writeAll without an error.
                    synchronized (progressSubject) {
                        if (cancelled) {
                            return -1;
                        }
                    }

                    long readSize;
                    try {
                        readSize = super.read(sink, length);
                    } catch (IOException e) {
                        progressSubject.onError(e);
                        throw e;
                    }

                    boolean eof = readSize == -1;

                    // Checked again after the read, so a flag set during a blocking read ends the
                    // stream at once.
                    synchronized (progressSubject) {
                        if (cancelled) {
                            return -1;
                        } else if (eof) {
                            hasReceivedBytes = true;
                        }
                    }

                    // Example: resuming at 1000 of 5000, reads of 2048 and then 1024 bytes publish
                    // 3048/5000 and then 4072/5000.
                    totalRead += eof ? 0 : readSize;

                    // No samples are sent after completion, and a sample is built only while
                    // someone is subscribed. End of stream completes the subject once.
                    if (!progressSubject.hasComplete()) {
                        if (progressSubject.hasObservers()) {
                            progressSubject.onNext(new DownloadProgress(totalRead + startOffset, totalSize));
                        }

                        if (eof) {
                            progressSubject.onComplete();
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
    public Flowable<DownloadProgress> observeProgress()
    {
        // Samples arrive on the main thread, keeping only the newest when the subscriber lags.
        // Subscribing starts the download unless a request is already in flight.
        return
            progressSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .observeOn(AppSchedulers.getMainThreadScheduler())
                .doOnSubscribe(subscription -> {
                    if (call == null)
                    {
                        startDownload();
                    }
                });
    }
}
