/*
 * Passes the R.string.nearby_send_empty_records string to pvb.c with AppColors.INSTANCE.hint(). X
 * forwards its three arguments to content, which either calls only composer.X() or makes that
 * call.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import com.rennovex.quickshare.phone.R;

public final class EmptyRecordsText extends Lambda implements xa4 {
    /**
     * Held by NearbyScreenLambdas.emptyRecordsText with key -908744541.
     */
    public static final EmptyRecordsText instance = new EmptyRecordsText();

    public EmptyRecordsText() {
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
        // Throws if receiver is null. The receiver is not used after this check.
        Intrinsics.checkNotNullParameter(receiver, "$this$item");
        if ((($changed & 0x51) == 16) && composer.p()) {
            composer.X();
        } else {
            if (mr1.b0()) {
                mr1.r0(-908744541, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-18.<anonymous> (NearbyScreens.kt:1029)");
            }
            // Unlike EmptyQueueText, this passes null where that class passes an m.m modifier, and
            // 0L where it passes mxb.m(14).
            pvb.c(jfb.d(R.string.nearby_send_empty_records, composer, 0), null, AppColors.INSTANCE.hint(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066);
            if (mr1.b0()) {
                mr1.q0();
            }
        }
    }
}
