// Stand-in for jassimp, the Java binding of Assimp (not served by Maven Central): only the members the app calls.
package jassimp;

public final class AiBoneWeight {
    private int vertexId;
    private float weight;

    AiBoneWeight() {
    }

    public int getVertexId() {
        return vertexId;
    }

    public float getWeight() {
        return weight;
    }
}
