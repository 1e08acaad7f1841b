/*
 * Counts the items a source emits and delivers the total once. I0 wraps the observer in a
 * CountSubscriber and subscribes it to the source. The subscriber requests Long.MAX_VALUE items
 * and adds one per onNext. On completion it passes the count to onSuccess; on an error it forwards
 * the error instead of a count. fuseToFlowable returns a flowable form that wraps the same source.
 */
package unnamed;

public final class CountSingle<T> extends kra<Long> implements tc4<Long> {

    public final hu3<T> source;

    public CountSingle(hu3<T> source) {
        this.source = source;
    }

    @Override
    public void I0(cta<? super Long> observer) {
        source.A5(new CountSubscriber(observer));
    }

    @Override
    public hu3<Long> fuseToFlowable() {
        return u1a.R(new hv3<T>(source));
    }

    public static final class CountSubscriber implements fz3<Object>, fq2 {
        public final cta<? super Long> downstream;

        public aib upstream;

        public long count;

        public CountSubscriber(cta<? super Long> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void dispose() {
            upstream.cancel();
            // Setting CANCELLED after cancel makes isDisposed return true; onError and onComplete
            // set the same marker, so a finished subscriber also reports itself disposed.
            upstream = fib.CANCELLED;
        }

        @Override
        public boolean isDisposed() {
            return upstream == fib.CANCELLED;
        }

        @Override
        public void onSubscribe(aib s) {
            if (fib.k(this.upstream, s)) {
                this.upstream = s;
                downstream.a(this);
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(Object t) {
            count++;
        }

        @Override
        public void onError(Throwable t) {
            upstream = fib.CANCELLED;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            upstream = fib.CANCELLED;
            downstream.onSuccess(count);
        }
    }
}
