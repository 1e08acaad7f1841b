/*
 * Resolves AppIcons.INSTANCE.refreshIcon() through sa8.d and passes it to ey4.c with the
 * R.string.nearby_direct_refresh string and an r.w modifier from fu2.g(18). It then resolves the
 * same string again and passes it to pvb.c with an m.o modifier from fu2.g(4). Both calls get
 * AppColors.INSTANCE.accent(). X casts its three arguments and calls content, which calls only
 * $composer.X() when the skip condition holds.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import androidx.compose.foundation.layout.m;
import androidx.compose.foundation.layout.r;
import com.rennovex.quickshare.phone.R;

@SourceDebugExtension("SMAP\nNearbyScreens.kt\nKotlin\n*S Kotlin\n*F\n+ 1 NearbyScreens.kt\ncom/rennovex/quickshare/phone/p2p/ui/ComposableSingletons$NearbyScreensKt$lambda-5$1\n+ 2 Dp.kt\nandroidx/compose/ui/unit/DpKt\n*L\n1#1,1626:1\n154#2:1627\n154#2:1628\n*S KotlinDebug\n*F\n+ 1 NearbyScreens.kt\ncom/rennovex/quickshare/phone/p2p/ui/ComposableSingletons$NearbyScreensKt$lambda-5$1\n*L\n498#1:1627\n503#1:1628\n*E\n")
public final class RefreshButton extends Lambda implements xa4 {
    /**
     * Wrapped by NearbyScreenLambdas.refreshButton under key 1361687856.
     */
    public static final RefreshButton instance = new RefreshButton();

    public RefreshButton() {
        super(3);
    }

    @Override
    public Object X(Object p1, Object p2, Object p3) {
        content((v0a) p1, (ir1) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }

    @dp1
    @rq1(applier = "androidx.compose.ui.UiComposable")
    public final void content(@NotNull v0a $receiver, @androidx.annotation.Nullable ir1 $composer, int $changed) {
        Intrinsics.checkNotNullParameter($receiver, "$this$TextButton");
        if ((($changed & 0x51) == 16) && $composer.p()) {
            $composer.X();
        } else {
            if (mr1.b0()) {
                mr1.r0(1361687856, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-5.<anonymous> (NearbyScreens.kt:493)");
            }
            qa8 icon = sa8.d(AppIcons.INSTANCE.refreshIcon(), $composer, 6);
            String text = jfb.d(R.string.nearby_direct_refresh, $composer, 0);
            AppColors colors = AppColors.INSTANCE;
            long c = colors.accent();
            // This one base modifier is reused for both the r.w modifier and the m.o modifier.
            androidx.compose.ui.e.a_2 modifier = androidx.compose.ui.e.o3;
            // Unlike the edit classes, this ey4.c call receives the string and a sized modifier,
            // with 0 as its last argument.
            ey4.c(icon, text, r.w(modifier, fu2.g(18)), c, $composer, 3464, 0);
            // The same resource is resolved again here instead of reusing text from the ey4.c
            // call.
            String text2 = jfb.d(R.string.nearby_direct_refresh, $composer, 0);
            long c2 = colors.accent();
            pvb.c(text2, m.o(modifier, fu2.g(4), 0.0f, 0.0f, 0.0f, 14, null), c2, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 432, 0, 131064);
            if (mr1.b0()) {
                mr1.q0();
            }
        }
    }
}
