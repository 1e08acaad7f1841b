package com.rennovex.quickshare.phone.p2p;

import unnamed.Function0;
import unnamed.Lambda;
import unnamed.Unit;

/**
 * Continuation for resetSilently: runs after the browse clear completes and does nothing.
 */
public final class NoOpAction extends Lambda implements Function0<Unit> {
    public static final NoOpAction INSTANCE = new NoOpAction();

    public NoOpAction() {
        super(0);
    }

    public final void noOp() {
    }

    @Override
    public Unit invoke() {
        noOp();
        return Unit.INSTANCE;
    }
}
