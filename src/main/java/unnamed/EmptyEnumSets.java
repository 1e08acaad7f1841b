/*
 * Returns an empty enum-set holder for enum type T by handing EnumSetFactory.create a zero-length
 * array.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyEnumSets {
    @ExperimentalStdlibApi
    @Experimental
    @SinceKotlinVersion(
            version = "1.9"
    )
    public static final <T extends Enum<T>> EnumSetHolder<T> emptySet() {
        Intrinsics.reifiedOperationMarker(5, "T");
        return EnumSetFactory.create(new Enum[0]);
    }
}
