// Stand-in for jassimp, the Java binding of Assimp (not served by Maven Central): only the members the app calls.
package jassimp;

import java.util.Set;

public enum AiPostProcessSteps {
    CALC_TANGENT_SPACE(0x1), JOIN_IDENTICAL_VERTICES(0x2), TRIANGULATE(0x8), GEN_SMOOTH_NORMALS(0x40),
    SORT_BY_PTYPE(0x8000);

    private final long rawValue;

    AiPostProcessSteps(long rawValue) {
        this.rawValue = rawValue;
    }

    static long toRawValue(Set<AiPostProcessSteps> set) {
        long raw = 0;
        for (AiPostProcessSteps step : set) {
            raw |= step.rawValue;
        }
        return raw;
    }
}
