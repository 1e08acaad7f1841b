/*
 * Declares operations on float times and a TimelineTarget, with a DefaultArgs bridge that forwards
 * the default-argument form of accepts to TimelineDefaults.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import androidx.annotation.Nullable;

public interface Timeline {

    void apply(@Nullable TimelineTarget pointer, boolean partial);

    long toTicks(float time);

    long toFrames(float tick);

    boolean accepts(float start, float end, @NotNull TimelineTarget pointer, boolean partial);

    float getLength();

    /**
     * Static bridge to the default-argument variant of {@link Timeline#accepts}.
     */
    final class DefaultArgs {
        /**
         * changedInputs and thiz are passed through unchanged; TimelineDefaults decides which
         * arguments receive defaults.
         */
        public static boolean accepts(Timeline instance, float start, float end, TimelineTarget pointer, boolean partial, int changedInputs, Object thiz) {
            return TimelineDefaults.acceptsWithDefaults(instance, start, end, pointer, partial, changedInputs, thiz);
        }
    }
}
