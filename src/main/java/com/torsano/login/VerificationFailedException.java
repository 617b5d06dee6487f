/*
 * Unchecked exception type that adds no message, cause or fields.
 */
package com.torsano.login;

public final class VerificationFailedException extends RuntimeException {}
