// Stand-in for jassimp, the Java binding of Assimp (not served by Maven Central): only the members the app calls.
package jassimp;

import java.nio.ByteBuffer;

/** Keys as Assimp stores them: a double time, then 3 floats (vectors) or 4 (quaternions). */
public final class AiNodeAnim {
    private static final int POS_KEY_SIZE = 24;
    private static final int ROT_KEY_SIZE = 24;
    private static final int SCALE_KEY_SIZE = 24;

    private final String nodeName;
    private final int numPosKeys;
    private final int numRotKeys;
    private final int numScaleKeys;
    private final ByteBuffer posKeys;
    private final ByteBuffer rotKeys;
    private final ByteBuffer scaleKeys;

    AiNodeAnim(String nodeName, int numPosKeys, int numRotKeys, int numScaleKeys) {
        this.nodeName = nodeName;
        this.numPosKeys = numPosKeys;
        this.numRotKeys = numRotKeys;
        this.numScaleKeys = numScaleKeys;
        // Direct buffers start zero-filled and this class never writes them, so each stored time
        // reads 0.0 and each wrapped vector or quaternion is all zeros, where jassimp holds the
        // animation data read from the file.
        posKeys = ByteBuffer.allocateDirect(numPosKeys * POS_KEY_SIZE);
        rotKeys = ByteBuffer.allocateDirect(numRotKeys * ROT_KEY_SIZE);
        scaleKeys = ByteBuffer.allocateDirect(numScaleKeys * SCALE_KEY_SIZE);
    }

    public String getNodeName() {
        return nodeName;
    }

    public int getNumPosKeys() {
        return numPosKeys;
    }

    public double getPosKeyTime(int keyIndex) {
        return posKeys.getDouble(POS_KEY_SIZE * keyIndex);
    }

    public <V3, M4, C, N, Q> V3 getPosKeyVector(int keyIndex, AiWrapperProvider<V3, M4, C, N, Q> wrapperProvider) {
        return wrapperProvider.wrapVector3f(posKeys, POS_KEY_SIZE * keyIndex + 8, 3);
    }

    public int getNumRotKeys() {
        return numRotKeys;
    }

    public double getRotKeyTime(int keyIndex) {
        return rotKeys.getDouble(ROT_KEY_SIZE * keyIndex);
    }

    public <V3, M4, C, N, Q> Q getRotKeyQuaternion(int keyIndex, AiWrapperProvider<V3, M4, C, N, Q> wrapperProvider) {
        return wrapperProvider.wrapQuaternion(rotKeys, ROT_KEY_SIZE * keyIndex + 8);
    }

    public int getNumScaleKeys() {
        return numScaleKeys;
    }

    public double getScaleKeyTime(int keyIndex) {
        return scaleKeys.getDouble(SCALE_KEY_SIZE * keyIndex);
    }

    public <V3, M4, C, N, Q> V3 getScaleKeyVector(int keyIndex, AiWrapperProvider<V3, M4, C, N, Q> wrapperProvider) {
        return wrapperProvider.wrapVector3f(scaleKeys, SCALE_KEY_SIZE * keyIndex + 8, 3);
    }
}
