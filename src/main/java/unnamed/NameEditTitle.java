/*
 * Passes the R.string.nearby_settings_name_edit string to pvb.c with 0L in the color position. h0
 * casts its composer and $changed arguments and calls content.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import org.jetbrains.annotations.Nullable;
import com.rennovex.quickshare.phone.R;

public final class NameEditTitle extends Lambda implements va4 {
    public static final NameEditTitle instance = new NameEditTitle();

    public NameEditTitle() {
        super(2);
    }

    @dp1
    @rq1(applier = "androidx.compose.ui.UiComposable")
    public final void content(@androidx.annotation.Nullable ir1 composer, int $changed) {
        // Example: $changed = 2 masks to 2 & 0xb = 2, so composer.p() decides the branch. $changed
        // = 3 masks to 3, so pvb.c is called.
        if (((($changed & 0xb) != 2) || !composer.p())) {
            if (mr1.b0()) {
                mr1.r0(-877467765, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-21.<anonymous> (NearbyScreens.kt:1102)");
            }
            pvb.c(jfb.d(R.string.nearby_settings_name_edit, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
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
        // p2 must be a Number, or this cast throws before content runs.
        content((ir1) p1, ((Number) p2).intValue());
        return Unit.INSTANCE;
    }
}
