/*
 * A zero-argument callback that does nothing and returns Unit. It is shared through INSTANCE, so
 * callers that need a Function0 which does nothing reuse one object.
 */
package com.rennovex.quickshare.phone.p2p;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class NoOpAction0 extends Lambda implements Function0 {
    public static final NoOpAction0 INSTANCE = new NoOpAction0();

    public final void run() {
    }

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    public NoOpAction0() {
        super(0);
    }
}
