// Stand-in for jassimp, the Java binding of Assimp (not served by Maven Central): only the members the app calls.
package jassimp;

import java.util.ArrayList;
import java.util.List;

public final class AiAnimation {
    private final String name;
    private final double duration;
    private final double ticksPerSecond;
    private final List<AiNodeAnim> nodeAnims = new ArrayList<>();

    AiAnimation(String name, double duration, double ticksPerSecond) {
        this.name = name;
        this.duration = duration;
        this.ticksPerSecond = ticksPerSecond;
    }

    public String getName() {
        return name;
    }

    public double getDuration() {
        return duration;
    }

    public double getTicksPerSecond() {
        return ticksPerSecond;
    }

    public List<AiNodeAnim> getChannels() {
        return nodeAnims;
    }
}
