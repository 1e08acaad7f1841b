/*
 * Appends one Unicode code point to the given builder and returns that same builder, so calls can
 * be chained.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public final class CodePointsKt {

    @NotNull
    public static final StringBuilder appendCodePoint(@NotNull StringBuilder builder, int codePoint) {
        return builder.appendCodePoint(codePoint);
    }

}
