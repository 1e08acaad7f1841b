package unnamed;

@d0b("SMAP\nDrawModifier.kt\nKotlin\n*S Kotlin\n*F\n+ 1 DrawModifier.kt\nandroidx/compose/ui/draw/CacheDrawScope\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,312:1\n1#2:313\n*E\n")
@o3b(parameters = 1)
public final class CacheDrawScope implements hk2 {
    public static final int stable = 0;
    @zp7
    public so0 densityScope = f43.s;
    @gs7
    public ow2 drawResult;

    @Override
    public long a0(long $this$toDpSize) {
        return gk2.i(this, $this$toDpSize);
    }

    @Override
    public float I1(float $this$dp) {
        return gk2.g(this, $this$dp);
    }

    @Override
    public long e(float $this$dpToSize) {
        return i34.b(this, $this$dpToSize);
    }

    @Override
    public float f(long $this$toSize) {
        return i34.a(this, $this$toSize);
    }

    @Override
    public float R(float $this$roundToPx) {
        return gk2.c(this, $this$roundToPx);
    }

    @Override
    public long l(long $this$toPx) {
        return gk2.e(this, $this$toPx);
    }

    @Override
    public qf9 K0(ju2 $this$toRect) {
        return gk2.h(this, $this$toRect);
    }

    @Override
    public int P0(float $this$roundToPx) {
        return gk2.b(this, $this$roundToPx);
    }

    @Override
    public float U0(long $this$toPx) {
        return gk2.f(this, $this$toPx);
    }

    @Override
    public long t(int $this$toDpSize) {
        return gk2.k(this, $this$toDpSize);
    }

    @Override
    public long u(float $this$toDpSize) {
        return gk2.j(this, $this$toDpSize);
    }

    @Override
    public float Q(int $this$toDp) {
        return gk2.d(this, $this$toDp);
    }

    @Override
    public int N1(long $this$roundToPx) {
        return gk2.a(this, $this$roundToPx);
    }

    public final long getSize() {
        return this.densityScope.b();
    }

    @zp7
    public final so0 getDensityScope() {
        return this.densityScope;
    }

    @Override
    public float getDensity() {
        return this.densityScope.getDensity().getDensity();
    }

    @Override
    public float S() {
        return this.densityScope.getDensity().S();
    }

    @zp7
    public final tx5 getLayoutDirection() {
        return this.densityScope.getLayoutDirection();
    }

    @gs7
    public final ow2 getDrawResult() {
        return this.drawResult;
    }

    public final void setDensityScope(@zp7 so0 densityScope) {
        this.densityScope = densityScope;
    }

    public final void setDrawResult(@gs7 ow2 drawResult) {
        this.drawResult = drawResult;
    }

    @zp7
    public final ow2 onDrawWithContent(@zp7 ga4<? super qw2, uic> block) {
        return cacheDrawResult(new DrawBlockWrapper(block));
    }

    @zp7
    public final ow2 cacheDrawResult(@zp7 ga4<? super ay1, uic> block) {
        ow2 result = new ow2(block);
        setDrawResult(result);
        return result;
    }
}
