/*
 * Makes an h0b.a call with an r.i modifier sized by fu2.g(18), then calls
 * QsComponentsKt.sectionTitle with the R.string.nearby_send_list_title string. X casts its three
 * arguments and calls content, which calls only $composer.X() when the skip condition holds.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import androidx.compose.foundation.layout.r;
import com.rennovex.quickshare.phone.R;

@SourceDebugExtension("SMAP\nNearbyScreens.kt\nKotlin\n*S Kotlin\n*F\n+ 1 NearbyScreens.kt\ncom/rennovex/quickshare/phone/p2p/ui/ComposableSingletons$NearbyScreensKt$lambda-8$1\n+ 2 Dp.kt\nandroidx/compose/ui/unit/DpKt\n*L\n1#1,1626:1\n154#2:1627\n*S KotlinDebug\n*F\n+ 1 NearbyScreens.kt\ncom/rennovex/quickshare/phone/p2p/ui/ComposableSingletons$NearbyScreensKt$lambda-8$1\n*L\n620#1:1627\n*E\n")
public final class SendListTitle extends Lambda implements xa4 {
    /**
     * Registered as NearbyScreenLambdas.sendListTitle under key -1610398140.
     */
    public static final SendListTitle instance = new SendListTitle();

    public SendListTitle() {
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
                mr1.r0(-1610398140, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-8.<anonymous> (NearbyScreens.kt:619)");
            }
            // This call comes before sectionTitle, so swapping the two changes the order in which
            // they reach $composer. Spacer makes the same call with fu2.g(20).
            h0b.a(r.i(androidx.compose.ui.e.o3, fu2.g(18)), $composer, 6);
            // The string is resolved here and passed as the first argument, and both following
            // arguments are null.
            QsComponentsKt.sectionTitle(jfb.d(R.string.nearby_send_list_title, $composer, 0), null, null, $composer, 0, 6);
            if (mr1.b0()) {
                mr1.q0();
            }
        }
    }
}
