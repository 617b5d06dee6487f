// Stand-in for jassimp, the Java binding of Assimp (not served by Maven Central): only the members the app calls.
package jassimp;

import java.nio.ByteBuffer;

/** Stored as w, x, y, z, as Assimp does. */
public final class AiQuaternion {
    private final ByteBuffer buffer;
    private final int offset;

    public AiQuaternion(ByteBuffer buffer, int offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    public float getW() {
        return buffer.getFloat(offset);
    }

    public float getX() {
        return buffer.getFloat(offset + 4);
    }

    public float getY() {
        return buffer.getFloat(offset + 8);
    }

    public float getZ() {
        return buffer.getFloat(offset + 12);
    }
}
