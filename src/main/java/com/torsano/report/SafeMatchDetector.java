/*
 * Samples video frames, runs them through a downloaded image classifier, and keeps statistics plus
 * the highest-scoring frame for reporting. The constructor starts a model download; once it
 * arrives, the model is loaded on a single worker thread. renderFrame, gated by an enable flag, a
 * minimum interval and any unfinished worker task, converts a frame to ARGB and queues
 * analyzeImage, which scales, rotates and classifies it, then updates label counts, sliding score
 * windows, timing and the best result. getFileInfo and getReportData read those results, while
 * clearMatchFlags and clearReportState reset them.
 */
package com.torsano.report;

import android.os.SystemClock;

import com.dramezo.api.dto.ImageModerationResult;
import com.torsano.base.rx.RxTransformers;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.manager.ContentDownloadManager;
import com.torsano.model.DownloadableItem;
import com.torsano.util.Logger;
import com.torsano.util.StreamUtils;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.tensorflow.safematch.Classifier;
import org.tensorflow.safematch.ImageClassifier;
import org.webrtc.VideoRenderer;
import org.webrtc.YuvUtils;

public class SafeMatchDetector implements ReportHost {

    private static final String TAG = SafeMatchDetector.class.getSimpleName();

    /**
     * One worker thread runs both the model load and every analysis, so these tasks never overlap
     * each other.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Last submitted task; while it is unfinished renderFrame skips frames, so argbBuffer and the
     * other buffers are not rewritten under a running analysis.
     */
    private Future<?> pendingTask = null;

    // Scheduling
    private boolean enabled;
    /**
     * Uptime in ms of the last accepted frame; analyzeImage also measures its execution time from
     * this value.
     */
    private long lastFrameTime;

    // Classifier backend
    private Classifier classifier;

    // Buffers
    private ByteBuffer argbBuffer;
    private ByteBuffer scaledBuffer;
    private ByteBuffer rotatedBuffer;
    private ByteBuffer inputBuffer;

    // Stats Data
    private String resultKey;
    private int notAbuseDoubtCount;
    private int notAbuseSureCount;
    private int toplessDoubtCount;
    private int toplessSureCount;
    /**
     * Latest confidences as whole percentages, capped at scoreWindowSize entries by addScore;
     * visualScores works the same way.
     */
    private LinkedList<Integer> toplessScores = new LinkedList<>();
    private int visualDoubtCount;
    private int visualSureCount;
    private LinkedList<Integer> visualScores = new LinkedList<>();

    /**
     * Replaced through setMatchEndOffset.
     */
    private int scoreWindowSize = 20; // Construct a sliding window of latest scores

    /**
     * Minimum ms between analyzed frames; set by setMatchStartOffset and reported back by
     * getMatchStartOffset.
     */
    private int frameIntervalMs = 1000;

    // Execution time calculation
    private long totalTimeMs = 0;
    private int analysisCount = 0;

    // Report data
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    /**
     * Highest visual-abuse confidence seen since the last clearReportState, alongside the frame
     * that produced it.
     */
    private float bestScore;
    private MatchResult bestResult;

    /**
     * A frame becomes the best result only if its visual-abuse confidence is at least this value;
     * setAutoReportThreshold replaces the default.
     */
    private double threshold = 1.1f;

    // Input image size of the model
    private final int inputWidth = 60;
    /**
     * Portrait order, 60 wide by 80 high; analyzeImage swaps the two for landscape frames.
     */
    private final int inputHeight = 80;

    private String modelVersion;
    private String modelFileName;


    /**
     * Only starts the asynchronous model load; until it completes, classifier is null and
     * renderFrame ignores every frame.
     */
    public SafeMatchDetector(ContentDownloadManager manager, final Observable<?> untilObservable) {
        Logger.logVerbose("safeMatchConfig", "set WIDTH_SIZE to " + inputWidth + ", set HEIGHT_SIZE to " + inputHeight);
        initializeModel(manager, untilObservable, "MatchModel_V2");
    }

    private void initializeModel(final ContentDownloadManager manager, final Observable<?> untilObservable, final String modelKey) {
        Logger.logVerbose("SafematchConfig", "initializeModel with modelKey " + modelKey);
        // The download stops when untilObservable emits; results arrive on the main thread, and
        // loading the file is then handed to the worker thread.
        manager.getContent(modelKey)
            .takeUntil(untilObservable)
                .compose(RxTransformers.ObservableTransformers.<DownloadableItem>transformer())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AppSchedulers.mainScheduler())
                .subscribe((DownloadableItem fileInfo) -> {
                    pendingTask = executor.submit(() -> {
                        // The entry is evicted from the manager before the file is read, whether
                        // loading then succeeds or not.
                        manager.evict(modelKey);
                        try {
                            File fileInfoPath = new File(fileInfo.path);
                            // The model comes from the first file listed in the downloaded
                            // directory; an empty or non-directory path falls through to the
                            // failure branch.
                            if (fileInfoPath.isDirectory() && fileInfoPath.listFiles().length > 0) {
                                modelFileName = fileInfoPath.listFiles()[0].getName();
                                modelVersion = fileInfo.title;
                                classifier = ImageClassifier.create(
                                        readModelFile(fileInfoPath.listFiles()[0]),
                                        true, true, inputWidth, inputHeight, 0.99f, "input/x_images:0", "predict_probes:0"
                                );
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Reached after an IOException or when no file was found; with classifier
                        // null, renderFrame keeps skipping frames.
                        Logger.logError(TAG, "init failed");
                        classifier = null;
                        inputBuffer = null;
                    });
                }, error -> {
                    // A failed download also evicts the key, and classifier stays null.
                    manager.evict(modelKey);
                });
    }

    /**
     * Reads the whole file into a direct buffer sized from the channel with one read call, and
     * closes channel and file even if reading throws; the size is cast to int, so the file must
     * fit an int-sized buffer.
     */
    private static ByteBuffer readModelFile(File file) throws IOException {
        FileChannel fileChannel = null;
        RandomAccessFile randomAccessFile = null;
        ByteBuffer modelBuffer;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            fileChannel = randomAccessFile.getChannel();
            modelBuffer = ByteBuffer.allocateDirect((int) fileChannel.size());

            fileChannel.read(modelBuffer);
        } finally {
            StreamUtils.closeQuietly(fileChannel);
            StreamUtils.closeQuietly(randomAccessFile);
        }
        return modelBuffer;
    }

    /**
     * Sets scoreWindowSize, the number of recent scores addScore keeps per label.
     */
    @Override
    public void setMatchEndOffset(int matchEndOffset) {
        this.scoreWindowSize = matchEndOffset;
    }

    /**
     * Sets frameIntervalMs, the minimum gap in ms between analyzed frames.
     */
    @Override
    public void setMatchStartOffset(int matchStartOffset) {
        this.frameIntervalMs = matchStartOffset;
    }

    @Override
    public void setAutoReportThreshold(double threshold) {
        this.threshold = threshold;
    }

    @Override
    public int getMatchStartOffset() {
        return this.frameIntervalMs;
    }

    /**
     * Accepts a frame only when analysis is enabled, the model is loaded, no worker task is
     * running, and at least frameIntervalMs has passed; with the default 1000 ms, frames arriving
     * 0, 400 and 1000 ms after the last accepted one yield only the last.
     */
    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        if (!enabled || classifier == null || pendingTask != null && !pendingTask.isDone()) return;
        if (SystemClock.uptimeMillis() - lastFrameTime < frameIntervalMs) return;

        // Also the start time for the execution time measured in analyzeImage.
        lastFrameTime = SystemClock.uptimeMillis();

        frameWidth = frame.width;
        frameHeight = frame.height;
        frameRotation = frame.rotationDegree;

        // Four bytes per ARGB pixel, so a 640x480 frame needs 1228800 bytes; the buffer is reused
        // when large enough, and after updateBestResult nulls it a fresh one is allocated here.
        if (argbBuffer == null || argbBuffer.capacity() < frameWidth * frameHeight * 4)
            argbBuffer = ByteBuffer.allocateDirect(frameWidth * frameHeight * 4);

        YuvUtils.i420ToARGB(frame.yuvPlanes[0],
                frame.yuvStrides[0],
                frame.yuvPlanes[1],
                frame.yuvStrides[1],
                frame.yuvPlanes[2],
                frame.yuvStrides[2],
                argbBuffer,
                frameWidth,
                frameHeight);

        // Frame geometry is stored in fields before the task is queued, because the worker reads
        // those fields rather than the frame.
        analyzeImage();
    }

    /**
     * Runs on the worker thread: scales the ARGB frame to the model's 60x80 input in the frame's
     * own orientation, rotates it upright, classifies it, and records counts, scores, timing and
     * the best result.
     */
    private void analyzeImage() {
        pendingTask = executor.submit(() -> {
            // A failed model load sets classifier to null and updateBestResult sets argbBuffer to
            // null, so both are checked.
            if (classifier == null || argbBuffer == null) {
                Logger.logDebug(TAG, "analyzeImage() called before initialize");
                return;
            }

            // Scale
            int scaledWidth = inputWidth;
            int scaledHeight = inputHeight;

            // Switch width/height to match w/h order of orientation
            boolean widthHeightInverted = (frameWidth - frameHeight) * (scaledWidth - scaledHeight) < 0;

            if (widthHeightInverted) {
                int tmp = scaledWidth;
                scaledWidth = scaledHeight;
                scaledHeight = tmp;
            }

            // Reused like argbBuffer; 80x60 at four bytes per pixel needs 19200 bytes.
            if (scaledBuffer == null || scaledBuffer.capacity() < scaledWidth * scaledHeight * 4)
                scaledBuffer = ByteBuffer.allocateDirect(scaledWidth * scaledHeight * 4);

            YuvUtils.argbScale(argbBuffer, frameWidth, frameHeight, scaledBuffer, scaledWidth, scaledHeight, YuvUtils.FilterMode.Bilinear);

            // Rotate if necessary
            switch (frameRotation) {
                case 0:
                    // With no rotation the scaled buffer itself is the model input, so the next
                    // scale overwrites it.
                    inputBuffer = scaledBuffer;
                    break;
                case 90:
                case 270:
                    // Quarter turns swap the output sides; only their product matters for the
                    // capacity check below.
                    widthHeightInverted = !widthHeightInverted;
                    // Intentional fallthrough
                default:
                    // Any rotation other than 0, including 180 and the quarter turns falling
                    // through, is applied by argbRotate into rotatedBuffer.
                    int rotatedWidth = widthHeightInverted ? scaledHeight : scaledWidth;
                    int rotatedHeight = widthHeightInverted ? scaledWidth : scaledHeight;
                    if (rotatedBuffer == null
                            || rotatedBuffer.capacity() < rotatedWidth * rotatedHeight * 4)
                        rotatedBuffer =
                                ByteBuffer.allocateDirect(rotatedWidth * rotatedHeight * 4);

                    YuvUtils.argbRotate(
                            scaledBuffer, rotatedBuffer, scaledWidth,
                            scaledHeight, frameRotation);
                    inputBuffer = rotatedBuffer;
                    break;
            }

            List<Classifier.Recognition> results = classifier.recognizeImage(inputBuffer);

            // A malformed result turns analysis off; it stays off until setAutoReportEnabled(true)
            // is called again.
            if (isInvalidResult(results)) {
                enabled = false;
                return;
            }

            recordScores(results);

            // Each analysed frame raises at most one of the six counters; any other annotation is
            // ignored.
            switch (classifier.getAnnotation(results)) {
                case "NOT_ABUSE_DOUBT": notAbuseDoubtCount++; break;
                case "NOT_ABUSE_SURE": notAbuseSureCount++; break;
                case "TOPLESS_ABUSE_DOUBT": toplessDoubtCount++; break;
                case "TOPLESS_ABUSE_SURE": toplessSureCount++; break;
                case "VISUAL_ABUSE_DOUBT": visualDoubtCount++; break;
                case "VISUAL_ABUSE_SURE": visualSureCount++; break;
                default: break;
            }

            // Measured from lastFrameTime, so it covers the YUV conversion, queueing and scaling
            // as well as classification.
            long deltaTime = SystemClock.uptimeMillis() - lastFrameTime;

            // stats for calculating total execution time
            totalTimeMs += deltaTime;
            analysisCount++;

            Logger.logVerbose(TAG, "Safematch execution time: " + deltaTime + " ms");

            // Only the visual-abuse confidence competes for the best result.
            updateBestResult(getVisualAbuseConfidence(results));
        });
    }

    /**
     * The title match is case-insensitive through toUpperCase; returns 0 when no visual-abuse
     * entry exists.
     */
    private float getVisualAbuseConfidence(List<Classifier.Recognition> results) {
        for (Classifier.Recognition result : results)
            if ("VISUAL_ABUSE".equals(result.getTitle().toUpperCase()))
                return result.getConfidence().floatValue();
        return 0.0f;
    }

    /**
     * Keeps the frame only if it reaches the threshold and strictly beats the previous best, so a
     * tie keeps the earlier frame; the current argbBuffer is handed over and nulled so renderFrame
     * allocates a new one instead of overwriting the saved pixels.
     */
    private void updateBestResult(float score) {
        if (score >= threshold && score > bestScore) {
            bestResult = new MatchResult(resultKey, 4, argbBuffer, frameWidth, frameHeight, frameRotation);
            argbBuffer = null;
            bestScore = score;
        }
    }

    /**
     * Also clears resultKey; a MatchResult built with a null key fails isValid, so setMatchId must
     * be called again for a later best frame to count.
     */
    @Override
    public void clearReportState() {
        bestScore = 0.0f;
        bestResult = null;
        resultKey = null;
    }

    @Override
    public MatchResult getReportData() {
        return bestResult;
    }

    /**
     * True only for a stored frame whose fields, including the key from setMatchId, are all set.
     */
    @Override
    public boolean isAutoReportEnabled() {
        return bestResult != null && bestResult.isValid();
    }

    private int[] getToplessScores() {
        return toIntArray(toplessScores);
    }

    private int[] getVisualScores() {
        return toIntArray(visualScores);
    }

    private int getNotAbuseDoubtCount() {
        return notAbuseDoubtCount;
    }

    private int getNotAbuseSureCount() {
        return notAbuseSureCount;
    }

    private int getToplessDoubtCount() {
        return toplessDoubtCount;
    }

    private int getToplessSureCount() {
        return toplessSureCount;
    }

    private int getVisualDoubtCount() {
        return visualDoubtCount;
    }

    private int getVisualSureCount() {
        return visualSureCount;
    }

    /**
     * Resets every statistic and the report state; synchronized like addScore, so the score
     * windows are not cleared midway through an add.
     */
    @Override
    public synchronized void clearMatchFlags() {
        notAbuseDoubtCount = 0;
        notAbuseSureCount = 0;
        toplessDoubtCount = 0;
        toplessSureCount = 0;
        visualDoubtCount = 0;
        visualSureCount = 0;
        toplessScores.clear();
        visualScores.clear();
        analysisCount = 0;
        totalTimeMs = 0;
        clearReportState();
    }

    /**
     * Returns the truncated average analysis time in ms, for example 2500 ms over 3 analyses gives
     * 833, and 0 before any analysis.
     */
    @Override
    public int getMatchEndOffset() {
        return analysisCount == 0 ? 0 : (int) (totalTimeMs / analysisCount);
    }

    @Override
    public void setAutoReportEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setMatchId(String matchId) {
        this.resultKey = matchId;
    }

    /**
     * copy <code>results</code> to local <code>toplessScores</code> and
     * <code>visualScores</code>
     */
    private void recordScores(List<Classifier.Recognition> results) {
        for (Classifier.Recognition result : results)
            switch (result.getTitle().toUpperCase()) {
                // Confidence becomes a whole percentage by truncation, so 0.876 gives 87; other
                // titles are not recorded.
                case "TOPLESS_ABUSE": addScore(toplessScores, (int) (result.getConfidence() * 100)); break;
                case "VISUAL_ABUSE": addScore(visualScores, (int) (result.getConfidence() * 100)); break;
            }
    }

    /**
     * Drops the oldest entry once the queue exceeds scoreWindowSize; with the default 20, the 21st
     * score evicts the first.
     */
    private synchronized void addScore(Queue<Integer> queue, Integer score) {
        queue.add(score);
        if (queue.size() > scoreWindowSize) queue.remove();
    }

    private static int[] toIntArray(List<Integer> list) {
        // Empty windows yield null rather than an empty array, so getFileInfo may pass null score
        // arrays.
        if (list.isEmpty()) return null;
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) result[i] = list.get(i);

        return result;
    }

    /**
     * Bundles scores, counts, frame interval, average analysis time and model version; counts go
     * sure before doubt, for not-abuse, then visual, then topless.
     */
    @Override
    public ImageModerationResult getFileInfo() {
        final int[] matchCounts = new int[] {
                getNotAbuseSureCount(), getNotAbuseDoubtCount(),
                getVisualSureCount(), getVisualDoubtCount(),
                getToplessSureCount(), getToplessDoubtCount()
        };

        return new ImageModerationResult(
                getVisualScores(),
                getToplessScores(),
                matchCounts, getMatchStartOffset(), getMatchEndOffset(), modelVersion);
    }

    /**
     * Valid only with exactly three entries whose confidences, counting null as 0, sum to at least
     * 0.99; 0.5, 0.3 and 0.1 sum to 0.9 and are rejected.
     */
    private static boolean isInvalidResult(List<Classifier.Recognition> results) {
        // Validation
        if (results == null) {
            sendGaEvent("result_is_null");
            return true;
        }

        if (results.size() != 3) {
            sendGaEvent("abnormal_result_count:" + results.size());
            return true;
        }

        float sum = 0f;
        for (Classifier.Recognition recognition : results)
            sum += recognition == null || recognition.getConfidence() == null
                    ? 0f
                    : recognition.getConfidence();

        if (sum < 0.99) {
            sendGaEvent("abnormal_result_sum:" + sum);
            return true;
        }

        return false;
    }

    /**
     * Only writes a verbose log line carrying the label.
     */
    private static void sendGaEvent(String label) {
        Logger.logVerbose(TAG, "sendGA: " + label);
    }
}
