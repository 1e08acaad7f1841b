/*
 * Helpers for km1 deferred values: createDeferred makes an uncompleted one with an optional
 * parent, createCompletedDeferred completes a parentless one at once, and completeWithResult
 * completes one from a result that may carry a failure.
 */
package unnamed;

import kotlin.jvm.internal.SourceDebugExtension;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

@SourceDebugExtension("SMAP\nCompletableDeferred.kt\nKotlin\n*S Kotlin\n*F\n+ 1 CompletableDeferred.kt\nkotlinx/coroutines/CompletableDeferredKt\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,94:1\n1#2:95\n*E\n")
public final class CompletableDeferredKt {
    @NotNull
    public static final <T> jm1<T> createDeferred(@androidx.annotation.Nullable ik5 parent) {
        return new km1<>(parent);
    }

    /**
     * sw9.e pulls a throwable out of result; when there is none the result itself is the value
     * passed to q, otherwise the deferred fails through g. The boolean is whatever q or g returns.
     */
    public static final <T> boolean completeWithResult(@NotNull jm1<T> deferred, @NotNull Object result) {
        Throwable e = sw9.e(result);
        if (e == null) {
            return deferred.q((T) result);
        }
        return deferred.g(e);
    }

    @NotNull
    public static final <T> jm1<T> createCompletedDeferred(T value) {
        km1<T> deferred = new km1<>(null);
        deferred.q(value);
        return deferred;
    }

    /**
     * Bit 0 of the mask marks the parent as omitted, in which case null is passed on.
     */
    public static jm1 createDeferred$default(ik5 parent, int i, Object obj) {
        if ((i & 1) != 0) {
            parent = null;
        }
        return createDeferred(parent);
    }
}
