/*
 * Passes the R.string.nearby_confirm string to pvb.c with AppColors.INSTANCE.accent(). It is
 * reached through X, which casts its three arguments and forwards them to content.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import com.rennovex.quickshare.phone.R;

public final class ConfirmButtonLabel extends Lambda implements xa4 {
    public static final ConfirmButtonLabel instance = new ConfirmButtonLabel();

    public ConfirmButtonLabel() {
        // Arity 3 matches the receiver, composer and $changed arguments that X receives.
        super(3);
    }

    @Override
    public Object X(Object p1, Object p2, Object p3) {
        content((v0a) p1, (ir1) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }

    @dp1
    @rq1(applier = "androidx.compose.ui.UiComposable")
    public final void content(@NotNull v0a receiver, @androidx.annotation.Nullable ir1 composer, int $changed) {
        // Throws when receiver is null, naming it $this$TextButton.
        Intrinsics.checkNotNullParameter(receiver, "$this$TextButton");
        if ((($changed & 0x51) == 16) && composer.p()) {
            composer.X();
        } else {
            // The mr1.r0 call here and the mr1.q0 call after pvb.c are each made only when
            // mr1.b0() returns true at that point.
            if (mr1.b0()) {
                mr1.r0(835342660, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-19.<anonymous> (NearbyScreens.kt:1122)");
            }
            pvb.c(jfb.d(R.string.nearby_confirm, composer, 0), null, AppColors.INSTANCE.accent(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066);
            if (mr1.b0()) {
                mr1.q0();
            }
        }
    }
}
