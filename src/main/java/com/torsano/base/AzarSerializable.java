package com.torsano.base;

import java.io.Serializable;

/**
 * Serializable marker interface
 */
public interface AzarSerializable extends Serializable {
}
