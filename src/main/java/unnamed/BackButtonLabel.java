/*
 * Passes the string that jfb.d returns for R.string.nearby_direct_back to pvb.c, together with
 * AppColors.INSTANCE.accent(). X unpacks its three Object arguments and forwards them to content.
 * content then either calls only composer.X() or makes that pvb.c call.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import com.rennovex.quickshare.phone.R;

public final class BackButtonLabel extends Lambda implements xa4 {
    /**
     * Shared singleton. NearbyScreenLambdas passes it to ip1.c under the same key, -50023355, that
     * content passes to mr1.r0.
     */
    public static final BackButtonLabel instance = new BackButtonLabel();

    public BackButtonLabel() {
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
        // Example: $changed = 16 masks to 16 & 0x51 = 16, so composer.p() decides the branch.
        // $changed = 17 masks to 17, so pvb.c is called without p() ever being called.
        if ((($changed & 0x51) == 16) && composer.p()) {
            composer.X();
        } else {
            if (mr1.b0()) {
                mr1.r0(-50023355, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-1.<anonymous> (NearbyScreens.kt:404)");
            }
            pvb.c(jfb.d(R.string.nearby_direct_back, composer, 0), null, AppColors.INSTANCE.accent(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066);
            if (mr1.b0()) {
                mr1.q0();
            }
        }
    }
}
