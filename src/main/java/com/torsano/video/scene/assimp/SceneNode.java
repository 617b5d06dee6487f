/*
 * A scene graph node holding a name, an index array and an opaque payload. Building a tree only
 * needs constructor calls, because each node adds itself to its parent's children. getData returns
 * the payload cast to the matrix type chosen by the wrapper provider, and the provider argument is
 * used only to fix that type.
 */
package com.torsano.video.scene.assimp;

import jassimp.AiWrapperProvider;

import java.util.ArrayList;
import java.util.List;

public final class SceneNode {
    private final List<SceneNode> children = new ArrayList<>();
    private final Object data;
    private final int[] indices;
    private final String name;

    private final SceneNode parent;

    SceneNode(SceneNode parent, Object data, int[] indices, String name) {
        this.parent = parent;
        this.data = data;
        this.indices = indices;
        this.name = name;

        if (parent != null) {
            parent.addChild(this);
        }
    }

    public String getName() {
        return name;
    }

    public <V3, M4, C, N, Q> M4 getData(AiWrapperProvider<V3, M4, C, N, Q> wrapperProvider) {
        return (M4) data;
    }

    public List<SceneNode> getChildren() {
        // Returns the live list, not a copy.
        return children;
    }

    public int[] getIndices() {
        return indices;
    }

    void addChild(SceneNode node) {
        children.add(node);
    }
}
