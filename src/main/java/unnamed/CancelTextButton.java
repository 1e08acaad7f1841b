/*
 * Passes the R.string.nearby_cancel string to pvb.c with AppColors.INSTANCE.hint(), where
 * CancelButtonLabel passes accent(). X forwards its arguments to content, which uses the same rule
 * for choosing between composer.X() and the pvb.c call.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import com.rennovex.quickshare.phone.R;

public final class CancelTextButton extends Lambda implements xa4 {
    /**
     * Registered in NearbyScreenLambdas.cancelTextButton under key 1502724550, the same value
     * content passes to mr1.r0.
     */
    public static final CancelTextButton instance = new CancelTextButton();

    public CancelTextButton() {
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
        Intrinsics.checkNotNullParameter(receiver, "$this$TextButton");
        // composer.p() is evaluated only when $changed & 0x51 equals 16. Any other masked value
        // always reaches the pvb.c call.
        if ((($changed & 0x51) == 16) && composer.p()) {
            composer.X();
        } else {
            if (mr1.b0()) {
                mr1.r0(1502724550, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-20.<anonymous> (NearbyScreens.kt:1127)");
            }
            pvb.c(jfb.d(R.string.nearby_cancel, composer, 0), null, AppColors.INSTANCE.hint(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066);
            if (mr1.b0()) {
                mr1.q0();
            }
        }
    }
}
