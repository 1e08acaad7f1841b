/*
 * An empty final class that carries only a Compose stability annotation and a constant.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class StabilityMarker {
    public static final int $stable = 0;
}
