package com.torsano.manager;

import io.reactivex.b.f;

import java.util.List;

/**
 * Wraps one subject; every value received is cast to List and handed to it.
 */
final class SubjectListConsumer implements f {
    private final io.reactivex.subjects.a subject;

    static f create(io.reactivex.subjects.a subject) {
        return new SubjectListConsumer(subject);
    }

    private SubjectListConsumer(io.reactivex.subjects.a subject) {
        this.subject = subject;
    }

    @Override
    public void a(Object o) {
        subject.a_((List) o);
    }
}
