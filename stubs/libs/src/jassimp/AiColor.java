// Stand-in for jassimp, the Java binding of Assimp (not served by Maven Central): only the members the app calls.
package jassimp;

import java.nio.ByteBuffer;

public final class AiColor {
    private final ByteBuffer buffer;
    private final int offset;

    public AiColor(ByteBuffer buffer, int offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    public float getRed() {
        return buffer.getFloat(offset);
    }

    public float getGreen() {
        return buffer.getFloat(offset + 4);
    }

    public float getBlue() {
        return buffer.getFloat(offset + 8);
    }

    public float getAlpha() {
        return buffer.getFloat(offset + 12);
    }
}
