package com.rennovex.quickshare.phone.p2p;

import unnamed.da4;
import unnamed.uic;
import unnamed.ww5;

/**
 * Shared stateless action that does nothing. Use INSTANCE rather than creating new ones.
 */
public final class NoOpAction0 extends ww5 implements da4 {
    public static final NoOpAction0 INSTANCE = new NoOpAction0();

    public final void run() {
    }

    @Override
    public Object e() {
        run();
        return uic.a;
    }

    public NoOpAction0() {
        super(0);
    }
}
