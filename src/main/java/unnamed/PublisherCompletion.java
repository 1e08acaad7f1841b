/*
 * Subscribes a ForwardingSubscriber to source each time z0 is called, requests unbounded demand,
 * drops every item and passes only onError or onComplete on to the given downstream. The same
 * subscriber is handed to the downstream through a, so disposing it cancels the upstream
 * subscription.
 */
package unnamed;

public final class PublisherCompletion<T> extends bm1 {
    public final j59<T> source;

    public PublisherCompletion(j59<T> source) {
        this.source = source;
    }

    @Override
    public void z0(rn1 s) {
        this.source.subscribe(new ForwardingSubscriber<T>(s));
    }

    public static final class ForwardingSubscriber<T> implements fz3<T>, fq2 {

        public final rn1 downstream;

        public aib upstream;

        public ForwardingSubscriber(rn1 downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(aib s) {
            if (fib.k(this.upstream, s)) {
                this.upstream = s;
                // The downstream receives this subscriber before any demand is requested.
                this.downstream.a(this);
                // Long.MAX_VALUE asks for unbounded demand, so the source never waits on requests.
                s.request(Long.MAX_VALUE);
            }
        }

        // Items are ignored; only completion and errors are forwarded
        @Override
        public void onNext(T t) {
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void dispose() {
            this.upstream.cancel();
            // isDisposed tests against this sentinel.
            this.upstream = fib.CANCELLED;
        }

        @Override
        public boolean isDisposed() {
            return this.upstream == fib.CANCELLED;
        }
    }
}
