/*
 * Returns the given block unchanged, cast to the narrower Function1 type after a null check,
 * without creating any wrapper.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class RestrictedSuspendKt {
    @jra(version = "1.2")
    @n85
    public static final <R> Function1<s02<? super R>, Object> toRestrictedSuspend(Function1<? super s02<? super R>, ? extends Object> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        return (Function1<s02<? super R>, Object>) (Function1) block;
    }
}
