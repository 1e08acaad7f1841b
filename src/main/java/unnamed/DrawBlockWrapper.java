/*
 * Adapts a block typed on qw2 into a one-argument Kotlin function over ay1: each call casts its
 * argument to ay1, runs the block with it, then calls c2() on it and returns Unit.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import org.jetbrains.annotations.NotNull;

public final class DrawBlockWrapper extends Lambda implements Function1 {
        final Function1<qw2, Unit> block;

        public DrawBlockWrapper(Function1<? super qw2, Unit> block) {
            super(1);
            this.block = (Function1<qw2, Unit>) block;
        }

        public final void invokeDraw(@NotNull ay1 $this$drawInto) {
            this.block.u($this$drawInto);
            // c2() runs after the block, so whatever the block does with the receiver happens
            // first.
            $this$drawInto.c2();
        }

        @Override
        public Object u(Object p1) {
            invokeDraw((ay1) p1);
            return Unit.INSTANCE;
        }
    }
