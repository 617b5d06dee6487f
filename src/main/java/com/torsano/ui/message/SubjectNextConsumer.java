package com.torsano.ui.message;

import android.util.Pair;

import io.reactivex.b.f;
import io.reactivex.subjects.a;

// Passes each received value on to the subject.
final class SubjectNextConsumer implements f {
    private final a subject;

    private SubjectNextConsumer(a subject) {
        this.subject = subject;
    }

    static f create(a subject) {
        return new SubjectNextConsumer(subject);
    }

    @Override
    public void a(Object value) {
        subject.a_((Pair) value);
    }
}
