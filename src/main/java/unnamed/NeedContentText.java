/*
 * Passes the R.string.nearby_need_content string to pvb.c with no receiver and 0L in the color
 * position. h0 casts its two Object arguments and calls content, which either calls only
 * composer.X() or makes the pvb.c call.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import org.jetbrains.annotations.Nullable;
import com.rennovex.quickshare.phone.R;

public final class NeedContentText extends Lambda implements va4 {
    /**
     * Held by NearbyScreenLambdas.needContentText under key 541378654. NeedContentTextAlt has the
     * same body under key -724497731.
     */
    public static final NeedContentText instance = new NeedContentText();

    public NeedContentText() {
        super(2);
    }

    @dp1
    @rq1(applier = "androidx.compose.ui.UiComposable")
    public final void content(@androidx.annotation.Nullable ir1 composer, int $changed) {
        // Example: $changed = 10 masks to 10 & 0xb = 10, which is not 2, so pvb.c is called.
        if (((($changed & 0xb) != 2) || !composer.p())) {
            if (mr1.b0()) {
                mr1.r0(541378654, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-2.<anonymous> (NearbyScreens.kt:400)");
            }
            pvb.c(jfb.d(R.string.nearby_need_content, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
            if (mr1.b0()) {
                mr1.q0();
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
