// Stand-in for jassimp, the Java binding of Assimp (not served by Maven Central): only the members the app calls.
package jassimp;

import java.util.ArrayList;
import java.util.List;

public final class AiScene {
    private final List<AiMesh> meshes = new ArrayList<>();
    private final List<AiMaterial> materials = new ArrayList<>();
    private final List<AiAnimation> animations = new ArrayList<>();
    private Object sceneRoot;

    AiScene() {
    }

    public int getNumMeshes() {
        return meshes.size();
    }

    public List<AiMesh> getMeshes() {
        return meshes;
    }

    public int getNumMaterials() {
        return materials.size();
    }

    public List<AiMaterial> getMaterials() {
        return materials;
    }

    public int getNumAnimations() {
        return animations.size();
    }

    public List<AiAnimation> getAnimations() {
        return animations;
    }

    /**
     * sceneRoot is never assigned in this class, so this gives null without calling the provider,
     * while jassimp gives the imported root node.
     */
    @SuppressWarnings("unchecked")
    public <V3, M4, C, N, Q> N getSceneRoot(AiWrapperProvider<V3, M4, C, N, Q> wrapperProvider) {
        return (N) sceneRoot;
    }
}
