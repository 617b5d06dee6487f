// Stand-in for jassimp, the Java binding of Assimp (not served by Maven Central): only the members the app calls.
package jassimp;

import java.util.ArrayList;
import java.util.List;

public final class AiBone {
    private String name = "";
    private final List<AiBoneWeight> boneWeights = new ArrayList<>();
    private float[] offsetMatrix;

    AiBone() {
    }

    public String getName() {
        return name;
    }

    public List<AiBoneWeight> getBoneWeights() {
        return boneWeights;
    }

    public <V3, M4, C, N, Q> M4 getOffsetMatrix(AiWrapperProvider<V3, M4, C, N, Q> wrapperProvider) {
        return wrapperProvider.wrapMatrix4f(offsetMatrix);
    }
}
