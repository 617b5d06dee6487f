/*
 * Wraps a checker producing one result per text, optionally signalling progress.
 */
package com.torsano.widget

import android.content.Context

import io.reactivex.subjects.PublishSubject

class Validator(
        val checker: (Context, String, PublishSubject<Int>) ->
        io.reactivex.Single<ValidationResult>)
