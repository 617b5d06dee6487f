/*
 * Outcome of one check: validity plus an optional message to show.
 */
package com.torsano.widget

class ValidationResult {
    val isValid: Boolean
    val message: CharSequence?
    constructor(isValid: Boolean, message: CharSequence? = null) {
        this.isValid = isValid
        this.message = message
    }
}
