/*
 * Holds fixed storage and timing constants.
 */
package com.torsano;

import android.os.Environment;

import java.io.File;

public final class StoragePaths {

    /**
     * A named folder under the public pictures directory, computed once at class load.
     */
    public static final File picturesDir = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +
                    File.separator + "TorsaNo"
    );

    /**
     * Three delays in milliseconds: immediate, 5 minutes, then 6 minutes.
     */
    public static final long[] retryDelaysMs = {0L, 300000L, 360000L};

}
