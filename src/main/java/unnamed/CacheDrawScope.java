/*
 * Holds a replaceable so0 (densityScope) and a nullable ow2 (drawResult). Each unit conversion
 * required by hk2 is forwarded to a static helper in gk2 or i34, with this scope passed as the
 * receiver. getSize, getDensity, S and getLayoutDirection read through densityScope, so their
 * results follow whatever object was last set there. cacheDrawResult wraps a block in an ow2,
 * stores it as drawResult and returns it. onDrawWithContent does the same after first wrapping its
 * block in a DrawBlockWrapper.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.SourceDebugExtension;
import androidx.compose.runtime.internal.StabilityInferred;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

@SourceDebugExtension("SMAP\nDrawModifier.kt\nKotlin\n*S Kotlin\n*F\n+ 1 DrawModifier.kt\nandroidx/compose/ui/draw/CacheDrawScope\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,312:1\n1#2:313\n*E\n")
@StabilityInferred(parameters = 1)
public final class CacheDrawScope implements hk2 {
    public static final int stable = 0;
    @NotNull
    public so0 densityScope = f43.s;
    @androidx.annotation.Nullable
    public ow2 drawResult;

    @Override
    public long a0(long $this$toDpSize) {
        // This and the other one-line overrides pass this scope as the receiver to a static gk2 or
        // i34 helper; the conversion logic lives there, not in this class.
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

    @NotNull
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

    @NotNull
    public final tx5 getLayoutDirection() {
        return this.densityScope.getLayoutDirection();
    }

    @androidx.annotation.Nullable
    public final ow2 getDrawResult() {
        return this.drawResult;
    }

    public final void setDensityScope(@NotNull so0 densityScope) {
        this.densityScope = densityScope;
    }

    public final void setDrawResult(@androidx.annotation.Nullable ow2 drawResult) {
        this.drawResult = drawResult;
    }

    @NotNull
    public final ow2 onDrawWithContent(@NotNull Function1<? super qw2, Unit> block) {
        // The wrapper runs block and then calls c2() on the same ay1. Because cacheDrawResult
        // stores the wrapper, drawResult ends up holding that combined step.
        return cacheDrawResult(new DrawBlockWrapper(block));
    }

    @NotNull
    public final ow2 cacheDrawResult(@NotNull Function1<? super ay1, Unit> block) {
        // setDrawResult runs before returning, so the returned ow2 and getDrawResult() refer to
        // the same object.
        ow2 result = new ow2(block);
        setDrawResult(result);
        return result;
    }
}
