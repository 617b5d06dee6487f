// Stand-in for jassimp, the Java binding of Assimp (not served by Maven Central): only the members the app calls.
package jassimp;

public final class AiTextureInfo {
    private final AiTextureType type;
    private final int index;
    private final String file;

    AiTextureInfo(AiTextureType type, int index, String file) {
        this.type = type;
        this.index = index;
        this.file = file;
    }

    public AiTextureType getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public String getFile() {
        return file;
    }
}
