/*
 * Passes the R.string.nearby_cancel string to pvb.c with AppColors.INSTANCE.accent(). X casts its
 * three Object arguments and passes them to content, which either calls only composer.X() or makes
 * the string and pvb.c calls.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import com.rennovex.quickshare.phone.R;

public final class CancelButtonLabel extends Lambda implements xa4 {
    public static final CancelButtonLabel instance = new CancelButtonLabel();

    public CancelButtonLabel() {
        super(3);
    }

    @Override
    public Object X(Object p1, Object p2, Object p3) {
        // A null p1 passes the cast but then makes content throw at checkNotNullParameter. A p3
        // that is not a Number throws ClassCastException here.
        content((v0a) p1, (ir1) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }

    @dp1
    @rq1(applier = "androidx.compose.ui.UiComposable")
    public final void content(@NotNull v0a receiver, @androidx.annotation.Nullable ir1 composer, int $changed) {
        Intrinsics.checkNotNullParameter(receiver, "$this$TextButton");
        if ((($changed & 0x51) == 16) && composer.p()) {
            composer.X();
        } else {
            if (mr1.b0()) {
                mr1.r0(-57639018, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-15.<anonymous> (NearbyScreens.kt:964)");
            }
            // This call has the same shape as the one in BackButtonLabel and differs only in the
            // string resource. The mr1.r0 key above also differs.
            pvb.c(jfb.d(R.string.nearby_cancel, composer, 0), null, AppColors.INSTANCE.accent(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066);
            if (mr1.b0()) {
                mr1.q0();
            }
        }
    }
}
