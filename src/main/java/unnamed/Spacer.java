/*
 * Makes one h0b.a call with a modifier from r.i and fu2.g(20), and no other drawing call. X casts
 * its three arguments to e16, ir1 and Number and calls content.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

@SourceDebugExtension("SMAP\nNearbyScreens.kt\nKotlin\n*S Kotlin\n*F\n+ 1 NearbyScreens.kt\ncom/rennovex/quickshare/phone/p2p/ui/ComposableSingletons$NearbyScreensKt$lambda-10$1\n+ 2 Dp.kt\nandroidx/compose/ui/unit/DpKt\n*L\n1#1,1626:1\n154#2:1627\n*S KotlinDebug\n*F\n+ 1 NearbyScreens.kt\ncom/rennovex/quickshare/phone/p2p/ui/ComposableSingletons$NearbyScreensKt$lambda-10$1\n*L\n667#1:1627\n*E\n")
public final class Spacer extends Lambda implements xa4 {
    /**
     * Registered as NearbyScreenLambdas.spacer under key 878704170.
     */
    public static final Spacer instance = new Spacer();

    public Spacer() {
        super(3);
    }

    @Override
    public Object X(Object p1, Object p2, Object p3) {
        content((e16) p1, (ir1) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }

    @dp1
    @rq1(applier = "androidx.compose.ui.UiComposable")
    public final void content(@NotNull e16 receiver, @androidx.annotation.Nullable ir1 composer, int $changed) {
        // The receiver is only null-checked, under the name $this$item, and is otherwise unused.
        Intrinsics.checkNotNullParameter(receiver, "$this$item");
        // Example: $changed = 16 masks to 16, so composer.p() chooses between composer.X() and the
        // h0b.a call.
        if ((($changed & 0x51) == 16) && composer.p()) {
            composer.X();
        } else {
            if (mr1.b0()) {
                mr1.r0(878704170, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-10.<anonymous> (NearbyScreens.kt:666)");
            }
            // SendListTitle makes this call with fu2.g(18) instead of 20.
            h0b.a(androidx.compose.foundation.layout.r.i(androidx.compose.ui.e.o3, fu2.g(20)), composer, 6);
            if (mr1.b0()) {
                mr1.q0();
            }
        }
    }
}
