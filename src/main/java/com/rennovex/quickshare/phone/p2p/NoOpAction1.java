/*
 * A shared do-nothing Function0. invoke calls an empty run and returns Unit, so callers can pass
 * INSTANCE wherever a callback is required but no action is wanted.
 */
package com.rennovex.quickshare.phone.p2p;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class NoOpAction1 extends Lambda implements Function0 {
    public static final NoOpAction1 INSTANCE = new NoOpAction1();

    public final void run() {
    }

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    public NoOpAction1() {
        super(0);
    }
}
