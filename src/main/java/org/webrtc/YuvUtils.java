package org.webrtc;

import java.nio.ByteBuffer;

/**
 * Static wrappers over native image routines. Every ARGB buffer here is treated as tightly packed,
 * with rows exactly 4 bytes per pixel wide and no padding.
 */
public class YuvUtils {
  private static final int ARGB_BYTES_PER_PIXEL = 4;

  /**
   * Only the explicit value crosses to native code. Renumbering a constant changes which native
   * filter runs, while reordering the constants does not.
   */
  public enum FilterMode {
    None(0),
    Linear(1),
    Bilinear(2),
    Box(3);

    private FilterMode(int i) {
      this.value = i;
    }

    public final int value;
  }

  private YuvUtils() {
    // empty, constructor is to prevent instantiations.
  }

  /**
   * Copy a plane of data from one ByteBuffer to another, scaling it along the way.
   *
   * @param srcBuffer the source data.
   * @param srcWidth width of the source image.
   * @param srcHeight height of the source image.
   * @param dstBuffer the destination buffer to write the scaled data to.
   * @param dstWidth expected width of the destination image.
   * @param dstHeight expected height of the destination image.
   * @param mode filter mode to use when scaling.
   */
  public static void scalePlane(ByteBuffer srcBuffer,
                                int srcWidth,
                                int srcHeight,
                                ByteBuffer dstBuffer,
                                int dstWidth,
                                int dstHeight,
                                FilterMode mode) {
    // No strides are passed here, only the dimensions of each plane.
    nativeScalePlane(srcBuffer,
        srcWidth,
        srcHeight,
        dstBuffer,
        dstWidth,
        dstHeight,
        mode.value);
  }

  /**
   * Convert a frame of YUV data into an ARGB frame.
   *
   * @param yBuffer Y plane.
   * @param yStride row stride for the Y plane.
   * @param uBuffer U plane.
   * @param uStride row stride for the U plane.
   * @param vBuffer V plane.
   * @param vStride row stride for the V plane.
   * @param argbBuffer the buffer to place the ARGB data into.
   * @param width expected width of the output image.
   * @param height expected height of the output image.
   */
  public static void i420ToARGB(ByteBuffer yBuffer,
                                int yStride,
                                ByteBuffer uBuffer,
                                int uStride,
                                ByteBuffer vBuffer,
                                int vStride,
                                ByteBuffer argbBuffer,
                                int width,
                                int height) {
    // The output stride is derived from the width, so a 640-pixel row takes 2560 bytes. Only the
    // Y, U and V strides can describe padded input rows.
    nativeI420ToARGB(yBuffer,
        yStride,
        uBuffer,
        uStride,
        vBuffer,
        vStride,
        argbBuffer,
        ARGB_BYTES_PER_PIXEL * width,
        width,
        height);
  }

  /**
   * Convert a frame of NV21 data into an ARGB frame.
   *
   * @param nv21Buffer source buffer holding the NV21 data.
   * @param argbBuffer the buffer to place the ARGB data into.
   * @param width expected width of the output image.
   * @param height expected height of the output image.
   */
  public static void nv21ToARGB(ByteBuffer nv21Buffer, ByteBuffer argbBuffer, int width, int height) {
    // Only the ARGB stride is passed. The NV21 input layout is described by width and height
    // alone.
    nativeNV21ToARGB(nv21Buffer, argbBuffer, ARGB_BYTES_PER_PIXEL * width, width, height);
  }

  /**
   * Rotates ARGB image to given angle.
   *
   * @param src source image buffer.
   * @param dst destination buffer for holding the rotated image's data.
   * @param width width of the source image.
   * @param height height of the source image.
   * @param rotationDegrees how much the image should be rotated (integer multiple of 90).
   */
  public static void argbRotate(ByteBuffer src,
                                ByteBuffer dst,
                                int width,
                                int height,
                                int rotationDegrees) {
    // A rotation of 90 or 270 swaps the output's width and height, so the destination stride
    // follows the source height. For example, 640x480 rotated by 90 gives a destination stride of
    // 4 * 480 = 1920 bytes, while 0 or 180 keeps 4 * 640 = 2560.
    int dstWidth = (rotationDegrees % 180 == 0) ? width : height;
    nativeARGBRotate(src, ARGB_BYTES_PER_PIXEL * width, dst, ARGB_BYTES_PER_PIXEL * dstWidth, width, height, rotationDegrees);
  }

  /**
   * Scales an ARGB image to the given dimensions.
   *
   * @param src source image buffer.
   * @param srcWidth width of the source image.
   * @param srcHeight height of the source image.
   * @param dst destination buffer for holding the scaled image's data.
   * @param dstWidth expected width of the destination image.
   * @param dstHeight expected height of the destination image.
   * @param filteringMode the filtering to use when scaling.
   */
  public static void argbScale(ByteBuffer src,
                               int srcWidth,
                               int srcHeight,
                               ByteBuffer dst,
                               int dstWidth,
                               int dstHeight,
                               FilterMode filteringMode) {
    // Both strides come straight from the widths, so neither buffer may carry row padding.
    nativeARGBScale(src,
        ARGB_BYTES_PER_PIXEL * srcWidth,
        srcWidth,
        srcHeight,
        dst,
        ARGB_BYTES_PER_PIXEL * dstWidth,
        dstWidth,
        dstHeight,
        filteringMode.value);
  }

  /**
   * Convert an ARGB image into an RGB565 image, with R being converted to 5 bits, G to 6 bits and
   * B to 5 bits.
   *
   * @param src source ARGB buffer.
   * @param dst destination RGB565 buffer.
   * @param width width of the source image.
   * @param height height of the source image.
   */
  public static void argbToRGB565(ByteBuffer src, ByteBuffer dst, int width, int height) {
    // RGB565 stores 2 bytes per pixel, so a 640-pixel-wide destination row takes 1280 bytes
    // against 2560 for the ARGB source.
    nativeARGBToRGB565(src, ARGB_BYTES_PER_PIXEL * width, dst, 2 * width, width, height);
  }

  public static int getFOURCC(char a, char b, char c, char d) {
    // The first char goes into the lowest byte. NV21 therefore packs as 0x3132564E, which is the
    // string's byte order in little-endian memory. Each char must fit in 8 bits or it overlaps the
    // next byte.
    return (d << 24) | (c << 16) | (b << 8) | a;
  }

  public static int FOURCC_YV12 = getFOURCC('Y', 'V', '1', '2');
  public static int FOURCC_NV21 = getFOURCC('N', 'V', '2', '1');

  private static native void nativeScalePlane(ByteBuffer src,
                                              int srcWidth,
                                              int srcHeight,
                                              ByteBuffer dst,
                                              int dstWidth,
                                              int dstHeight,
                                              int mode);

  private static native void nativeI420ToARGB(ByteBuffer yBuffer,
                                              int yStride,
                                              ByteBuffer uBuffer,
                                              int uStride,
                                              ByteBuffer vBuffer,
                                              int vStride,
                                              ByteBuffer argbBuffer,
                                              int argbStride,
                                              int width,
                                              int height);

  private static native void nativeNV21ToARGB(ByteBuffer nv21Buffer,
                                              ByteBuffer argbBuffer,
                                              int argbStride,
                                              int width,
                                              int height);

  private static native void nativeARGBRotate(ByteBuffer src,
                                              int srcStride,
                                              ByteBuffer dst,
                                              int dstStride,
                                              int width,
                                              int height,
                                              int rotationDegrees);

  private static native void nativeARGBScale(ByteBuffer src,
                                             int srcStride,
                                             int srcWidth,
                                             int srcHeight,
                                             ByteBuffer dst,
                                             int dstStride,
                                             int dstWidth,
                                             int dstHeight,
                                             int mode);

  private static native void nativeARGBToRGB565(ByteBuffer src,
                                                int srcStride,
                                                ByteBuffer dst,
                                                int dstStride,
                                                int width,
                                                int height);
}
