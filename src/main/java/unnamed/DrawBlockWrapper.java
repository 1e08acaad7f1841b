package unnamed;

public final class DrawBlockWrapper extends ww5 implements ga4 {
        final ga4<qw2, uic> block;

        public DrawBlockWrapper(ga4<? super qw2, uic> block) {
            super(1);
            this.block = (ga4<qw2, uic>) block;
        }

        /**
         * The block runs first, then c2 on the same receiver. This order is kept on every call.
         */
        public final void invokeDraw(@zp7 ay1 $this$drawInto) {
            this.block.u($this$drawInto);
            $this$drawInto.c2();
        }

        @Override
        public Object u(Object p1) {
            invokeDraw((ay1) p1);
            return uic.a;
        }
    }
