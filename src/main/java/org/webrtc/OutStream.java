package org.webrtc;

import java.nio.ByteBuffer;

/**
 * OutStream handle a ByteBuffer type output stream
 * Sometimes, we need to feed the output of WebRTC into other sources
 * and this class helps to achieve that.
 */

public interface OutStream {

/**
 * OutputStream write data.
 *
 * @param byteBuffer the buffer that holds the data to be outputstreamed.
 * @return true if the data is written successfully.
 *         false otherwise.
 */
  public boolean write(ByteBuffer byteBuffer);

}
