/*
 * Forwards each value from a stream to a BehaviorSubject, cast to Pair. loadThreads uses it so
 * that server results end the stored-list stream through takeUntil.
 */
package com.torsano.ui.message;

import android.util.Pair;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

// Passes each received value on to the subject.
final class SubjectNextConsumer implements Consumer {
    private final BehaviorSubject subject;

    private SubjectNextConsumer(BehaviorSubject subject) {
        this.subject = subject;
    }

    static Consumer create(BehaviorSubject subject) {
        return new SubjectNextConsumer(subject);
    }

    @Override
    public void accept(Object value) {
        subject.onNext((Pair) value);
    }
}
