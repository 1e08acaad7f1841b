/*
 * Passes the R.string.nearby_receive_empty string to pvb.c with AppColors.INSTANCE.hint() and an
 * m.m modifier built from fu2.g(12). X casts its three arguments to e16, ir1 and Number and calls
 * content. content calls only composer.X() when ($changed & 0x51) is 16 and composer.p() is true.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import androidx.compose.foundation.layout.m;
import com.rennovex.quickshare.phone.R;

@SourceDebugExtension("SMAP\nNearbyScreens.kt\nKotlin\n*S Kotlin\n*F\n+ 1 NearbyScreens.kt\ncom/rennovex/quickshare/phone/p2p/ui/ComposableSingletons$NearbyScreensKt$lambda-13$1\n+ 2 Dp.kt\nandroidx/compose/ui/unit/DpKt\n*L\n1#1,1626:1\n154#2:1627\n*S KotlinDebug\n*F\n+ 1 NearbyScreens.kt\ncom/rennovex/quickshare/phone/p2p/ui/ComposableSingletons$NearbyScreensKt$lambda-13$1\n*L\n780#1:1627\n*E\n")
public final class ReceiveEmptyText extends Lambda implements xa4 {
    /**
     * Wrapped by NearbyScreenLambdas.receiveEmptyText with key 157163743, the value content passes
     * to mr1.r0.
     */
    public static final ReceiveEmptyText instance = new ReceiveEmptyText();

    public ReceiveEmptyText() {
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
        Intrinsics.checkNotNullParameter(receiver, "$this$item");
        // composer.p() is not called unless the masked value is exactly 16.
        if ((($changed & 0x51) == 16) && composer.p()) {
            composer.X();
        } else {
            if (mr1.b0()) {
                mr1.r0(157163743, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-13.<anonymous> (NearbyScreens.kt:779)");
            }
            String text = jfb.d(R.string.nearby_receive_empty, composer, 0);
            long color = AppColors.INSTANCE.hint();
            // Unlike ReceiveEmptyTextAlt, this passes 0L in the fourth position instead of
            // mxb.m(14), and 432 instead of 3504 as the first trailing int.
            pvb.c(text, m.m(androidx.compose.ui.e.o3, 0.0f, fu2.g(12), 1, null), color, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 432, 0, 131064);
            if (mr1.b0()) {
                mr1.q0();
            }
        }
    }
}
