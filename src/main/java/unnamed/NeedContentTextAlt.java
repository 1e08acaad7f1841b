/*
 * Has the same body as NeedContentText but uses mr1.r0 key -724497731. h0 unpacks composer and
 * $changed and calls content, which passes the R.string.nearby_need_content string to pvb.c.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import org.jetbrains.annotations.Nullable;
import com.rennovex.quickshare.phone.R;

public final class NeedContentTextAlt extends Lambda implements va4 {
    public static final NeedContentTextAlt instance = new NeedContentTextAlt();

    public NeedContentTextAlt() {
        // Arity 2, matching the two arguments h0 takes.
        super(2);
    }

    @dp1
    @rq1(applier = "androidx.compose.ui.UiComposable")
    public final void content(@androidx.annotation.Nullable ir1 composer, int $changed) {
        if (((($changed & 0xb) != 2) || !composer.p())) {
            if (mr1.b0()) {
                mr1.r0(-724497731, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-3.<anonymous> (NearbyScreens.kt:401)");
            }
            // Passes 0L where the hint-colored classes pass AppColors.INSTANCE.hint(), and 0 where
            // they pass 384.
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
        // A null p2, or a p2 that is not a Number, throws in this cast before content runs.
        content((ir1) p1, ((Number) p2).intValue());
        return Unit.INSTANCE;
    }
}
