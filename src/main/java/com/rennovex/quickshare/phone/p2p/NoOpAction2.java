/*
 * A Function0 that returns Unit and has no effect. INSTANCE is the single shared object, used
 * where a callback argument must be supplied but nothing should happen.
 */
package com.rennovex.quickshare.phone.p2p;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class NoOpAction2 extends Lambda implements Function0 {
    public static final NoOpAction2 INSTANCE = new NoOpAction2();

    public final void run() {
    }

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    public NoOpAction2() {
        super(0);
    }
}
