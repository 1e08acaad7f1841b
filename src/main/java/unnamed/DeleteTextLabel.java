/*
 * Passes the R.string.nearby_delete string to pvb.c with no receiver. h0 casts its two Object
 * arguments and calls content. content makes the pvb.c call unless ($changed & 0xb) is 2 and
 * composer.p() is true.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import org.jetbrains.annotations.Nullable;
import com.rennovex.quickshare.phone.R;

public final class DeleteTextLabel extends Lambda implements va4 {
    public static final DeleteTextLabel instance = new DeleteTextLabel();

    public DeleteTextLabel() {
        // Arity 2 matches the composer and $changed arguments that h0 receives.
        super(2);
    }

    @dp1
    @rq1(applier = "androidx.compose.ui.UiComposable")
    public final void content(@androidx.annotation.Nullable ir1 composer, int $changed) {
        if (((($changed & 0xb) != 2) || !composer.p())) {
            if (mr1.b0()) {
                mr1.r0(-1400931493, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-16.<anonymous> (NearbyScreens.kt:942)");
            }
            // Passes 0L in the position where the colored classes pass an AppColors value.
            pvb.c(jfb.d(R.string.nearby_delete, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
            if (mr1.b0()) {
                mr1.q0();
                // Both paths of this branch return, so composer.X() is reached only through the
                // skip condition.
                return;
            }
            return;
        }
        composer.X();
    }

    @Override
    public Object h0(Object p1, Object p2) {
        content((ir1) p1, ((Number) p2).intValue());
        return Unit.INSTANCE;
    }
}
