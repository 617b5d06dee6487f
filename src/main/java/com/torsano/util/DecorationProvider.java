package com.torsano.util;

/**
 * Implemented by components that hand out a DecorationHelper to their children.
 */
public interface DecorationProvider {
    /**
     * Returns the decoration helper.
     */
    DecorationHelper getDecorationHelper();

}
