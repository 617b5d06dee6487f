// Stand-in for jassimp, the Java binding of Assimp (not served by Maven Central): only the members the app calls.
// As in jassimp, importing goes through the native library "jassimp"; where it cannot load, the
// call fails with a LinkageError.
package jassimp;

import java.io.IOException;
import java.util.Set;

public final class Jassimp {
    /**
     * Null until setWrapperProvider is called, while jassimp starts out with its built-in wrapper
     * provider.
     */
    private static AiWrapperProvider<?, ?, ?, ?, ?> wrapperProvider;

    static {
        System.loadLibrary("jassimp");
    }

    private Jassimp() {
    }

    public static void setWrapperProvider(AiWrapperProvider<?, ?, ?, ?, ?> provider) {
        wrapperProvider = provider;
    }

    public static AiWrapperProvider<?, ?, ?, ?, ?> getWrapperProvider() {
        return wrapperProvider;
    }

    /** Non-standard (the app's jassimp build): imports a model held in memory. */
    public static AiScene importFromMemory(byte[] data, Set<AiPostProcessSteps> postProcessing) throws IOException {
        return aiImportFromMemory(data, AiPostProcessSteps.toRawValue(postProcessing));
    }

    private static native AiScene aiImportFromMemory(byte[] data, long postProcessing) throws IOException;
}
