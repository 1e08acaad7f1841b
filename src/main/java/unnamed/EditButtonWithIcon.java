/*
 * Resolves AppIcons.INSTANCE.editIcon() through sa8.d and passes the result to ey4.c. It then
 * resolves the R.string.nearby_edit string and passes it, with a modifier, to pvb.c. Both calls
 * get AppColors.INSTANCE.accent(). X casts its three arguments and calls content, which calls only
 * composer.X() when ($changed & 0x51) is 16 and composer.p() is true.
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

@SourceDebugExtension("SMAP\nNearbyScreens.kt\nKotlin\n*S Kotlin\n*F\n+ 1 NearbyScreens.kt\ncom/rennovex/quickshare/phone/p2p/ui/ComposableSingletons$NearbyScreensKt$lambda-23$1\n+ 2 Dp.kt\nandroidx/compose/ui/unit/DpKt\n*L\n1#1,1626:1\n154#2:1627\n*S KotlinDebug\n*F\n+ 1 NearbyScreens.kt\ncom/rennovex/quickshare/phone/p2p/ui/ComposableSingletons$NearbyScreensKt$lambda-23$1\n*L\n1221#1:1627\n*E\n")
public final class EditButtonWithIcon extends Lambda implements xa4 {
    /**
     * Registered as NearbyScreenLambdas.editButtonWithIcon under key -1496186159.
     * EditIconButtonAlt has the same body under a different key.
     */
    public static final EditButtonWithIcon instance = new EditButtonWithIcon();

    public EditButtonWithIcon() {
        super(3);
    }

    @Override
    public Object X(Object p1, Object p2, Object p3) {
        content((v0a) p1, (ir1) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }

    @dp1
    @rq1(applier = "androidx.compose.ui.UiComposable")
    public final void content(@NotNull v0a receiver, @androidx.annotation.Nullable ir1 composer, int $changed) {
        Intrinsics.checkNotNullParameter(receiver, "$this$TextButton");
        if ((($changed & 0x51) == 16) && composer.p()) {
            composer.X();
        } else {
            if (mr1.b0()) {
                mr1.r0(-1496186159, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-23.<anonymous> (NearbyScreens.kt:1219)");
            }
            qa8 icon = sa8.d(AppIcons.INSTANCE.editIcon(), composer, 6);
            // One AppColors reference feeds both ey4.c and pvb.c, so both receive the same
            // accent() value.
            AppColors colors = AppColors.INSTANCE;
            ey4.c(icon, null, null, colors.accent(), composer, 3128, 4);
            String text = jfb.d(R.string.nearby_edit, composer, 0);
            long c = colors.accent();
            // The modifier is built by m.o from androidx.compose.ui.e.o3 and fu2.g(4). The ey4.c
            // call above gets nulls in those positions.
            pvb.c(text, m.o(androidx.compose.ui.e.o3, fu2.g(4), 0.0f, 0.0f, 0.0f, 14, null), c, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 432, 0, 131064);
            if (mr1.b0()) {
                mr1.q0();
            }
        }
    }
}
