/*
 * Passes the R.string.nearby_history_select_all string to pvb.c with AppColors.INSTANCE.accent().
 * X forwards its three arguments to content, which either calls only composer.X() or makes that
 * call.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import com.rennovex.quickshare.phone.R;

public final class SelectAllButtonLabel extends Lambda implements xa4 {
    /**
     * Registered as NearbyScreenLambdas.selectAllButtonLabel under key -1914455119, which matches
     * the mr1.r0 key below.
     */
    public static final SelectAllButtonLabel instance = new SelectAllButtonLabel();

    public SelectAllButtonLabel() {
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
        // Example: $changed = 0 masks to 0, so pvb.c is called without calling composer.p().
        if ((($changed & 0x51) == 16) && composer.p()) {
            composer.X();
        } else {
            // mr1.b0() is checked separately before mr1.r0 and again before mr1.q0.
            if (mr1.b0()) {
                mr1.r0(-1914455119, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-17.<anonymous> (NearbyScreens.kt:999)");
            }
            pvb.c(jfb.d(R.string.nearby_history_select_all, composer, 0), null, AppColors.INSTANCE.accent(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066);
            if (mr1.b0()) {
                mr1.q0();
            }
        }
    }
}
