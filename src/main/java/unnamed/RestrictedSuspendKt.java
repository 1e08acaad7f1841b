package unnamed;

public final class RestrictedSuspendKt {
    @jra(version = "1.2")
    @n85
    public static final <R> ga4<s02<? super R>, Object> toRestrictedSuspend(ga4<? super s02<? super R>, ? extends Object> block) {
        // The same block object is returned, only re-typed. No wrapper is created.
        bg5.p(block, "block");
        return (ga4<s02<? super R>, Object>) (ga4) block;
    }
}
