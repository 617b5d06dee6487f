// Stand-in for jassimp, the Java binding of Assimp (not served by Maven Central): only the members the app calls.
package jassimp;

import java.nio.ByteBuffer;

public final class AiVector {
    private final ByteBuffer buffer;
    private final int offset;
    private final int numComponents;

    public AiVector(ByteBuffer buffer, int offset, int numComponents) {
        this.buffer = buffer;
        this.offset = offset;
        this.numComponents = numComponents;
    }

    public float getX() {
        return buffer.getFloat(offset);
    }

    public float getY() {
        // Missing components read as 0 here; jassimp throws UnsupportedOperationException instead.
        return numComponents > 1 ? buffer.getFloat(offset + 4) : 0;
    }

    public float getZ() {
        return numComponents > 2 ? buffer.getFloat(offset + 8) : 0;
    }
}
