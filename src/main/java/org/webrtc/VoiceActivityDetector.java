package org.webrtc;

import java.nio.ByteBuffer;

public class VoiceActivityDetector
{
  private static String TAG = VoiceActivityDetector.class.getSimpleName();

  private static float MAX_RMS = 23166.27f;  // -3 dB full scale (3 dB below absolute max for 16-bit)

  // Volume in the latest input chunk.
  private float lastVolume = 0.0f;

  // in 0-1.0 range, scaled as a percentage of MAX_RMS
  public float getVolume() {
    float rms = nativeRms(nativeDetector);
    // A NaN reading leaves the previous volume in place. Ratios above 1.0 are clamped, so an RMS
    // of 11583.14 gives 0.5 and anything at or past MAX_RMS gives 1.0.
    if (!Float.isNaN(rms)) {
      lastVolume = Math.min(rms/MAX_RMS, 1.f);
    }
    return lastVolume;
  }

  private float lastVoiceProbability = 0.0f;

  // in 0.0 - 1.0 range
  public float getVoiceProbability() {
    float p = nativeVoiceProbability(nativeDetector);
    // A NaN reading keeps the previous probability, so callers never receive NaN.
    if (!Float.isNaN(p))
      lastVoiceProbability = p;
    return lastVoiceProbability;
  }

  @Override
  protected void finalize() {
    nativeDestroyDetector(nativeDetector);
  }

  // handle to the native detector
  private final long nativeDetector;

  public VoiceActivityDetector()
  {
    long handle = nativeNewDetector();
    // A zero handle means native creation failed, so no detector is built around it.
    if (handle == 0) throw new IllegalArgumentException("failed to create native VoiceActivityDetector!");
    nativeDetector = handle;
  }

  // native functions called through JNI

  private static native void nativeDestroyDetector(long vdd);

  private static native long nativeNewDetector();

  private static native void nativeProcessChunk(long vdd, ByteBuffer byteBuffer, int length);

  private static native float nativeRms(long vdd);

  private static native float nativeVoiceProbability(long vdd);

  public void processChunk(ByteBuffer chunk, int length)
  {
    nativeProcessChunk(nativeDetector, chunk, length);
  }

}
