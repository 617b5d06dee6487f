/*
 * Copies one assimp mesh into GL buffer objects: one index buffer plus one vertex buffer per
 * attribute the mesh has. upload builds them once, getVertexBufferId and getIndexBufferId hand out
 * the ids for drawing, and release deletes them. A slot holding -1 means no buffer exists for it.
 */
package com.torsano.video.scene.assimp;

import android.opengl.GLES20;

import com.torsano.video.GlHelper;

import jassimp.AiBone;
import jassimp.AiBoneWeight;
import jassimp.AiMesh;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.List;

/*
GL buffer objects holding the index and vertex attribute data of one assimp mesh.
*/
class MeshBuffer {
    private AiMesh mesh;
    private boolean initialized;
    private int[] vertexBufferIds;
    private int indexBufferId;

    MeshBuffer(AiMesh mesh) {
        this.mesh = mesh;
        indexBufferId = -1;
        // Slots 0 to 6 hold position, texture coordinate, normal, tangent, bitangent, bone id and
        // bone weight buffers, in that order.
        vertexBufferIds = new int[8];
        Arrays.fill(vertexBufferIds, -1);
    }

    void upload() {
        // The initialized flag makes repeated calls create no extra buffers until release clears
        // it.
        if (mesh == null || initialized) {
            return;
        }
        int[] ids = new int[1];
        IntBuffer idxBuffer = mesh.getIndexBuffer();
        // Indices are narrowed to 16-bit shorts, 2 bytes each, so the size given to glBufferData
        // is the count times 2.
        ShortBuffer sIdxBuffer = ShortBuffer.allocate(idxBuffer.capacity());
        for (int i = 0, count = idxBuffer.capacity(); i < count; i++) {
            sIdxBuffer.put((short) idxBuffer.get(i));
        }
        sIdxBuffer.position(0);
        GLES20.glGenBuffers(1, ids, 0);
        indexBufferId = ids[0];
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, sIdxBuffer.capacity() * 2, sIdxBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        // Only the first texture coordinate channel is uploaded.
        FloatBuffer texCoords = mesh.hasTexCoords() ? mesh.getTexCoordBuffer(0) : null;
        FloatBuffer boneWeights = null, boneIds = null;
        int vertexCount = mesh.getNumVertices();
        if (mesh.hasBones()) {
            List<AiBone> bones = mesh.getBones();
            float[] tWeights = new float[vertexCount * 4];
            float[] tBoneIds = new float[vertexCount * 4];
            int[] bwCounts = new int[vertexCount];

            // Packs up to four (bone index, weight) pairs per vertex, and any further weights are
            // ignored. For example, the second weight of vertex 5 lands at 5*4+1 = 21. Unfilled
            // slots keep bone 0 with weight 0.
            for (int i = 0, bcount = bones.size(); i < bcount; i++) {
                List<AiBoneWeight> weights = bones.get(i).getBoneWeights();
                if (weights == null) continue;
                for (int j = 0, count = weights.size(); j < count; j++) {
                    AiBoneWeight weight = weights.get(j);
                    int vertexId = weight.getVertexId();
                    int idx = vertexId * 4 + bwCounts[vertexId];
                    if (bwCounts[vertexId] < 4) {
                        tBoneIds[idx] = i;
                        tWeights[idx] = weight.getWeight();
                        bwCounts[vertexId]++;
                    }
                }
            }
            boneIds = FloatBuffer.wrap(tBoneIds);
            boneWeights = FloatBuffer.wrap(tWeights);
        }

        boolean[] hasValues = new boolean[]{
                mesh.hasPositions(),
                mesh.hasTexCoords(),
                mesh.hasNormals(),
                mesh.hasTangentsAndBitangents(),
                mesh.hasTangentsAndBitangents(),
                mesh.hasBones(),
                mesh.hasBones(),
        };
        Buffer[] buffers = new Buffer[]{
                mesh.getPositionBuffer(),
                texCoords,
                mesh.getNormalBuffer(),
                mesh.getTangentBuffer(),
                mesh.getBitangentBuffer(),
                boneIds,
                boneWeights,
        };
        // Each value is the byte size of one float, since every buffer's capacity counts floats.
        int[] dimensions = new int[]{4, 4, 4, 4, 4, 4, 4,};
        int[] bufferIds = new int[]{0, 1, 2, 3, 4, 5, 6,};
        // The three parallel arrays are matched by index, so a missing attribute simply leaves its
        // slot at -1.
        for (int i = 0; i < hasValues.length; i++) {
            if (hasValues[i]) {
                GLES20.glGenBuffers(1, ids, 0);
                int bufferId = bufferIds[i];
                vertexBufferIds[bufferId] = ids[0];

                Buffer buffer = buffers[i];
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ids[0]);
                GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.capacity() * dimensions[i], buffer, GLES20.GL_STATIC_DRAW);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            }
        }
        initialized = true;
        GlHelper.checkGlError("AiGLMeshEntry::initGlBuffer");
    }

    int getVertexBufferId(int id) {
        // An out-of-range id gives -1, the same as an attribute with no buffer.
        return id >= 0 && vertexBufferIds.length > id ? vertexBufferIds[id] : -1;
    }

    int getIndexBufferId() {
        return indexBufferId;
    }

    void release() {
        if (initialized) {
            // Unbinds before deleting so no deleted buffer stays bound.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            for (int i = 0; i < vertexBufferIds.length; i++) {
                if (vertexBufferIds[i] != -1) {
                    // Deletes the single id at offset i of the array.
                    GLES20.glDeleteBuffers(1, vertexBufferIds, i);
                    vertexBufferIds[i] = -1;
                }
            }
            if (indexBufferId != -1) {
                GLES20.glDeleteBuffers(1, new int[]{indexBufferId}, 0);
                indexBufferId = -1;
            }
            initialized = false;
        }
    }
}
