/*
 * Makes the same pvb.c call as ConfirmDeleteButton: the R.string.nearby_delete string with
 * AppColors.INSTANCE.danger(). It is registered under its own key, 1866372179.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import com.rennovex.quickshare.phone.R;

public final class DeleteButtonLabel extends Lambda implements xa4 {
    public static final DeleteButtonLabel instance = new DeleteButtonLabel();

    public DeleteButtonLabel() {
        super(3);
    }

    @Override
    public Object X(Object p1, Object p2, Object p3) {
        // X always returns Unit.INSTANCE. The cast throws ClassCastException if p3 is not a
        // Number.
        content((v0a) p1, (ir1) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }

    @dp1
    @rq1(applier = "androidx.compose.ui.UiComposable")
    public final void content(@NotNull v0a receiver, @androidx.annotation.Nullable ir1 composer, int $changed) {
        Intrinsics.checkNotNullParameter(receiver, "$this$TextButton");
        // The mask keeps bits 0x40, 0x10 and 0x01 of $changed. Only the exact value 16 among those
        // lets composer.p() choose the composer.X() path.
        if ((($changed & 0x51) == 16) && composer.p()) {
            composer.X();
        } else {
            if (mr1.b0()) {
                mr1.r0(1866372179, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-11.<anonymous> (NearbyScreens.kt:691)");
            }
            pvb.c(jfb.d(R.string.nearby_delete, composer, 0), null, AppColors.INSTANCE.danger(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066);
            if (mr1.b0()) {
                mr1.q0();
            }
        }
    }
}
