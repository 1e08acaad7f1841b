/*
 * Makes no drawing call: content only makes the guarded mr1.r0 and mr1.q0 calls, or calls
 * $composer.X() when the skip condition holds. X forwards its three arguments to content.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

public final class EmptyTopBarLambda extends Lambda implements xa4 {
    public static final EmptyTopBarLambda instance = new EmptyTopBarLambda();

    public EmptyTopBarLambda() {
        super(3);
    }

    @Override
    public Object X(Object p1, Object p2, Object p3) {
        content((v0a) p1, (ir1) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }

    @dp1
    public final void content(@NotNull v0a receiver, @androidx.annotation.Nullable ir1 $composer, int $changed) {
        Intrinsics.checkNotNullParameter(receiver, "$this$null");
        // This is the same condition the other three-argument classes use, written in negated
        // form.
        if ((($changed & 0x51) != 16) || !$composer.p()) {
            if (mr1.b0()) {
                mr1.r0(2119534884, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-24.<anonymous> (NearbyScreens.kt:1344)");
            }
            if (mr1.b0()) {
                mr1.q0();
            }
        } else {
            $composer.X();
        }
    }
}
