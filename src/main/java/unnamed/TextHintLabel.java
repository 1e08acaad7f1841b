/*
 * Passes the R.string.nearby_text_hint string to pvb.c with AppColors.INSTANCE.hint(). It is
 * reached through the two-argument h0, which casts composer and $changed and calls content.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import org.jetbrains.annotations.Nullable;
import com.rennovex.quickshare.phone.R;

public final class TextHintLabel extends Lambda implements va4 {
    /**
     * Registered as NearbyScreenLambdas.textHintLabel under key -1369625959.
     */
    public static final TextHintLabel instance = new TextHintLabel();

    public TextHintLabel() {
        super(2);
    }

    @dp1
    @rq1(applier = "androidx.compose.ui.UiComposable")
    public final void content(@androidx.annotation.Nullable ir1 composer, int $changed) {
        // Example: $changed = 2 masks to 2 & 0xb = 2, so composer.p() decides the branch. $changed
        // = 6 also masks to 2.
        if (((($changed & 0xb) != 2) || !composer.p())) {
            if (mr1.b0()) {
                mr1.r0(-1369625959, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-12.<anonymous> (NearbyScreens.kt:713)");
            }
            pvb.c(jfb.d(R.string.nearby_text_hint, composer, 0), null, AppColors.INSTANCE.hint(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066);
            if (mr1.b0()) {
                mr1.q0();
                return;
            }
            // This branch returns on both paths, so composer.X() is reached only through the skip
            // condition.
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
