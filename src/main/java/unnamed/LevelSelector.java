/*
 * Picks playback levels (none, low, high) that a decoder can handle, where a capability bitmask
 * decides which levels qualify. Cycling through the three levels lets a caller step to the next
 * usable one.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class LevelSelector {

    @Documented
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceRetainedMarker {}

    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_HIGH = 2;

    // Tries the next two levels in cyclic order; keeps the current one if neither is supported.
    public static int nextCompatibleLevel(int previousLevel, int decoderCapabilities) {
        for (int i = 1; i <= 2; i++) {
            // Example: previous 0 with capabilities 2 tries level 1 (2 & 1 is 0, rejected), then
            // level 2 (2 & 2 is set), and returns 2.
            int level = (previousLevel + i) % 3;
            if (isCompatibleLevel(level, decoderCapabilities)) {
                return level;
            }
        }
        return previousLevel;
    }

    public static boolean isCompatibleLevel(int level, int decoderCapabilities) {
        switch (level) {
            case LEVEL_NONE:
                return true;
            case LEVEL_LOW:
                // Bit 0 enables the low level and bit 1 the high level; the none level always
                // passes and any other value fails.
                return (decoderCapabilities & 1) != 0;
            case LEVEL_HIGH:
                return (decoderCapabilities & 2) != 0;
            default:
                return false;
        }
    }

}
