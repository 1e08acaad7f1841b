/*
 * Passes the R.string.nearby_send_empty_queue string to pvb.c with AppColors.INSTANCE.hint() and
 * an m.m modifier. X casts its first argument to e16, whose null check uses the name $this$item,
 * and forwards all three arguments to content. content calls only $composer.X() when ($changed &
 * 0x51) is 16 and $composer.p() is true.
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

@SourceDebugExtension("SMAP\nNearbyScreens.kt\nKotlin\n*S Kotlin\n*F\n+ 1 NearbyScreens.kt\ncom/rennovex/quickshare/phone/p2p/ui/ComposableSingletons$NearbyScreensKt$lambda-6$1\n+ 2 Dp.kt\nandroidx/compose/ui/unit/DpKt\n*L\n1#1,1626:1\n154#2:1627\n*S KotlinDebug\n*F\n+ 1 NearbyScreens.kt\ncom/rennovex/quickshare/phone/p2p/ui/ComposableSingletons$NearbyScreensKt$lambda-6$1\n*L\n573#1:1627\n*E\n")
public final class EmptyQueueText extends Lambda implements xa4 {
    /**
     * Wrapped in NearbyScreenLambdas.emptyQueueText under key -1365238250. EmptyQueueTextAlt makes
     * the same calls under key -1338649925.
     */
    public static final EmptyQueueText instance = new EmptyQueueText();

    public EmptyQueueText() {
        super(3);
    }

    @Override
    public Object X(Object p1, Object p2, Object p3) {
        content((e16) p1, (ir1) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }

    @dp1
    @rq1(applier = "androidx.compose.ui.UiComposable")
    public final void content(@NotNull e16 $receiver, @androidx.annotation.Nullable ir1 $composer, int $changed) {
        Intrinsics.checkNotNullParameter($receiver, "$this$item");
        if ((($changed & 0x51) == 16) && $composer.p()) {
            $composer.X();
        } else {
            if (mr1.b0()) {
                mr1.r0(-1365238250, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-6.<anonymous> (NearbyScreens.kt:568)");
            }
            String text = jfb.d(R.string.nearby_send_empty_queue, $composer, 0);
            long c = AppColors.INSTANCE.hint();
            // Unlike ReceiveEmptyText, this call passes mxb.m(14) in the fourth position instead
            // of 0L. It also passes 3504 instead of 432 as the first trailing int. The modifier
            // comes from m.m with fu2.g(12).
            pvb.c(text, m.m(androidx.compose.ui.e.o3, 0.0f, fu2.g(12), 1, null), c, mxb.m(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 3504, 0, 131056);
            if (mr1.b0()) {
                mr1.q0();
            }
        }
    }
}
