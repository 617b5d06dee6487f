// Stand-in for jassimp, the Java binding of Assimp (not served by Maven Central): only the members the app calls.
package jassimp;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class AiMaterial {
    /**
     * Nothing in this class fills these fields, so a material has no textures, a zero diffuse
     * colour and opacity 1, where jassimp gives the imported file's values.
     */
    private final Map<AiTextureType, List<AiTextureInfo>> textures = new EnumMap<>(AiTextureType.class);
    private final ByteBuffer diffuseColor = ByteBuffer.allocateDirect(16);
    private float reflectivity;
    private float shininess;
    private float opacity = 1;

    AiMaterial() {
    }

    public int getNumTextures(AiTextureType type) {
        List<AiTextureInfo> list = textures.get(type);
        return list == null ? 0 : list.size();
    }

    public AiTextureInfo getTextureInfo(AiTextureType type, int index) {
        return textures.get(type).get(index);
    }

    public <V3, M4, C, N, Q> C getDiffuseColor(AiWrapperProvider<V3, M4, C, N, Q> wrapperProvider) {
        return wrapperProvider.wrapColor(diffuseColor, 0);
    }

    public float getReflectivity() {
        return reflectivity;
    }

    public float getShininess() {
        return shininess;
    }

    public float getOpacity() {
        return opacity;
    }
}
