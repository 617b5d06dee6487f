/*
 * Base for the face detectors. submitFrame runs preprocess on the caller's thread and queues
 * detect with that buffer on a shared single-thread executor. Subclasses report through publish,
 * which emits on an RxJava subject and wraps null as an empty Optional.
 */
package com.torsano.video.tracking;

import com.torsano.base.optional.Optional;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class FrameProcessor
{
	/**
	 * Static, so every instance shares one worker thread and detections of different processors
	 * run one after another.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	private Future<?> pendingTask = null;
	/**
	 * A PublishSubject gives subscribers only results emitted after they subscribe.
	 */
	private final PublishSubject<Optional<FaceInfo[]>> resultSubject = PublishSubject.create();

	public void submitFrame(ByteBuffer data, int width, int height, int rotation, long timestampNs)
	{
		// frames arriving while a detection is still running are dropped
		if (pendingTask == null || pendingTask.isDone())
		{
			final ByteBuffer scaledBuffer = preprocess(data, width, height, rotation);

			pendingTask = executor.submit(() ->
			{
				detect(scaledBuffer, width, height, rotation, timestampNs);
			});
		}
	}

	public final Observable<Optional<FaceInfo[]>> getResults()
	{
		return resultSubject;
	}

	public void stop()
	{
		// After onComplete the subject ignores further onNext calls, so later publish calls reach
		// no subscriber.
		resultSubject.onComplete();
	}

	public abstract void reset();
	public abstract void release();

	void publish(FaceInfo[] faces)
	{
		resultSubject.onNext(Optional.ofNullable(faces));
	}

	protected abstract ByteBuffer preprocess(ByteBuffer frame, int width, int height, int rotation);
	protected abstract void detect(ByteBuffer frame, int width, int height, int rotation, long timestampNs);
}
