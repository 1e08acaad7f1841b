package unnamed;

/**
 * Emits nothing between its mr1 calls. The receiver is checked as "$this$null".
 */
public final class EmptyTopBarLambda extends ww5 implements xa4 {
    public static final EmptyTopBarLambda instance = new EmptyTopBarLambda();

    public EmptyTopBarLambda() {
        super(3);
    }

    @Override
    public Object X(Object p1, Object p2, Object p3) {
        content((v0a) p1, (ir1) p2, ((Number) p3).intValue());
        return uic.a;
    }

    @dp1
    public final void content(@zp7 v0a receiver, @gs7 ir1 $composer, int $changed) {
        bg5.p(receiver, "$this$null");
        // This is the usual test written inverted. Only a masked value of 16 together with
        // composer.p() being true reaches composer.X().
        if ((($changed & 0x51) != 16) || !$composer.p()) {
            if (mr1.b0()) {
                mr1.r0(2119534884, $changed, -1, "com.rennovex.quickshare.phone.p2p.ui.ComposableSingletons$NearbyScreensKt.lambda-24.<anonymous> (NearbyScreens.kt:1344)");
            }
            if (mr1.b0()) {
                mr1.q0();
            }
        } else {
            $composer.X();
        }
    }
}
