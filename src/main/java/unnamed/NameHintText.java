/*
 * Passes the R.string.nearby_settings_name_hint string to pvb.c with AppColors.INSTANCE.hint(). It
 * is reached through the two-argument h0, which forwards to content.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import org.jetbrains.annotations.Nullable;
import com.rennovex.quickshare.phone.R;

public final class NameHintText extends Lambda implements va4 {
    /**
     * Registered as NearbyScreenLambdas.nameHintText under key 1438030853.
     */
    public static final NameHintText instance = new NameHintText();

    public NameHintText() {
        super(2);
    }

    @dp1
    @rq1(applier = "androidx.compose.ui.UiComposable")
    public final void content(@androidx.annotation.Nullable ir1 composer, int $changed) {
        if (((($changed & 0xb) != 2) || !composer.p())) {
            if (mr1.b0()) {
                mr1.r0(1438030853, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-22.<anonymous> (NearbyScreens.kt:1109)");
            }
            // Passes AppColors.INSTANCE.hint() where NameEditTitle passes 0L, and 384 instead of 0
            // as the first trailing int.
            pvb.c(jfb.d(R.string.nearby_settings_name_hint, composer, 0), null, AppColors.INSTANCE.hint(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066);
            if (mr1.b0()) {
                mr1.q0();
                // Both paths through this branch return, so composer.X() runs only on the skip
                // path.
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
