// Stand-in for jassimp, the Java binding of Assimp (not served by Maven Central): only the members the app calls.
package jassimp;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public final class AiMesh {
    /**
     * No member of this class sets these fields, so every has* check is false, the counts are 0
     * and each buffer getter gives null, where jassimp fills them from the imported mesh.
     */
    private int materialIndex;
    private int numVertices;
    private int numFaces;
    private FloatBuffer positions;
    private FloatBuffer normals;
    private FloatBuffer tangents;
    private FloatBuffer bitangents;
    private final FloatBuffer[] texCoords = new FloatBuffer[8];
    private IntBuffer faces;
    private final List<AiBone> bones = new ArrayList<>();

    AiMesh() {
    }

    public int getMaterialIndex() {
        return materialIndex;
    }

    public int getNumVertices() {
        return numVertices;
    }

    public int getNumFaces() {
        return numFaces;
    }

    public boolean hasPositions() {
        return positions != null;
    }

    public boolean hasNormals() {
        return normals != null;
    }

    public boolean hasTangentsAndBitangents() {
        return tangents != null && bitangents != null;
    }

    public boolean hasTexCoords() {
        return texCoords[0] != null;
    }

    public boolean hasBones() {
        return !bones.isEmpty();
    }

    public FloatBuffer getPositionBuffer() {
        return positions;
    }

    public FloatBuffer getNormalBuffer() {
        return normals;
    }

    public FloatBuffer getTangentBuffer() {
        return tangents;
    }

    public FloatBuffer getBitangentBuffer() {
        return bitangents;
    }

    public FloatBuffer getTexCoordBuffer(int coords) {
        return texCoords[coords];
    }

    public IntBuffer getIndexBuffer() {
        return faces;
    }

    public List<AiBone> getBones() {
        return bones;
    }
}
