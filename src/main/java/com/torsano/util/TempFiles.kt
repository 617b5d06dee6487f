/*
 * Returns unused file paths in a "temp" folder under the app's files directory. The folder is
 * created lazily on first use, and no file is created here.
 */
package com.torsano.util

import com.torsano.AzarApplication
import java.io.File
import java.io.IOException
import java.util.Random

object TempFiles {
  private val tempFolder by lazy {
    File(AzarApplication.getInstance().filesDir, "temp").apply { mkdirs() }
  }

  /**
   * Returns a not yet existing file in the app's temp directory.
   */
  @JvmStatic
  fun createTempFile(ext: String? = null): File {
    // If mkdirs could not create the folder, the call fails with IOException.
    if (!tempFolder.exists()) throw IOException()

    val random = Random()
    while (true) {
      // The name joins a random long, an underscore, the current millis and ".ext" when ext is
      // given, and the loop retries until the name is not taken.
      val tempFileName = random.nextLong().toString() + "_" + System.currentTimeMillis() + if (ext == null) "" else ".$ext"
      val temp = File(tempFolder, tempFileName)
      if (!temp.exists()) return temp
    }
  }
}
