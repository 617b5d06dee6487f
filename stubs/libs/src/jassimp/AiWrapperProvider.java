// Stand-in for jassimp, the Java binding of Assimp (not served by Maven Central): only the members the app calls.
package jassimp;

import java.nio.ByteBuffer;

public interface AiWrapperProvider<V3, M4, C, N, Q> {
    V3 wrapVector3f(ByteBuffer buffer, int offset, int numComponents);

    M4 wrapMatrix4f(float[] data);

    C wrapColor(ByteBuffer buffer, int offset);

    N wrapSceneNode(Object parent, Object matrix, int[] meshReferences, String name);

    Q wrapQuaternion(ByteBuffer buffer, int offset);
}
