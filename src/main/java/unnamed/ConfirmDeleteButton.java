/*
 * Passes the R.string.nearby_delete string to pvb.c with AppColors.INSTANCE.danger(). content
 * either calls only composer.X() or resolves the string and makes that call.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import com.rennovex.quickshare.phone.R;

public final class ConfirmDeleteButton extends Lambda implements xa4 {
    /**
     * Wrapped by NearbyScreenLambdas.confirmDeleteButton with key -77180140, which matches the
     * mr1.r0 key here.
     */
    public static final ConfirmDeleteButton instance = new ConfirmDeleteButton();

    public ConfirmDeleteButton() {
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
        // Example: $changed = 80 masks to 80 & 0x51 = 80, which is not 16, so the pvb.c branch
        // runs.
        if ((($changed & 0x51) == 16) && composer.p()) {
            composer.X();
        } else {
            if (mr1.b0()) {
                mr1.r0(-77180140, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-14.<anonymous> (NearbyScreens.kt:959)");
            }
            // Identical to DeleteButtonLabel apart from the key. Both use danger() where the
            // cancel and confirm classes use accent().
            pvb.c(jfb.d(R.string.nearby_delete, composer, 0), null, AppColors.INSTANCE.danger(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066);
            if (mr1.b0()) {
                mr1.q0();
            }
        }
    }
}
