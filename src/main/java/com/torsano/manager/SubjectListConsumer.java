/*
 * Forwards each value it receives, cast to List, into a BehaviorSubject; StoreItemsRepository uses
 * it to push cached items into its subject, and a value that is not a List fails with
 * ClassCastException.
 */
package com.torsano.manager;

import io.reactivex.functions.Consumer;

import java.util.List;

final class SubjectListConsumer implements Consumer {
    private final io.reactivex.subjects.BehaviorSubject subject;

    static Consumer create(io.reactivex.subjects.BehaviorSubject subject) {
        return new SubjectListConsumer(subject);
    }

    private SubjectListConsumer(io.reactivex.subjects.BehaviorSubject subject) {
        this.subject = subject;
    }

    @Override
    public void accept(Object o) {
        subject.onNext((List) o);
    }
}
