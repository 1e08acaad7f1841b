/*
 * Delays subscribing to source until other signals. I0 subscribes a TakeUntilSubscriber to other.
 * The first onNext or onComplete from other then subscribes source with a yw9 that wraps the
 * subscriber and the downstream cta. An error from other before that point goes straight to the
 * downstream. The done flag keeps the source subscription to at most once; errors arriving after
 * done is set go to u1a.Y instead.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class TakeUntilObservable<T, U> extends kra<T> {
    public final rta<T> source;
    public final j59<U> other;

    public TakeUntilObservable(rta<T> source,
                               j59<U> other) {
        this.source = source;
        this.other = other;
    }

    @Override
    public void I0(final cta<? super T> s) {
        // The downstream gets no disposable here; it receives one later, in onSubscribe, when
        // other hands over its aib.
        TakeUntilSubscriber<T, U> parent = new TakeUntilSubscriber<T, U>(s, source);

        other.subscribe(parent);
    }

    public static final class TakeUntilSubscriber<T, U>
            extends AtomicReference<fq2>
            implements fz3<U>, fq2 {

        private static final long serialVersionUID = -8565274649390031272L;

        final cta<? super T> actual;

        final rta<T> source;

        aib upstream;

        boolean done;

        public TakeUntilSubscriber(cta<? super T> actual, rta<T> source) {
            this.actual = actual;
            this.source = source;
        }

        @Override
        public void onSubscribe(aib s) {
            // upstream is assigned, the downstream receives this subscriber as its fq2, and demand
            // is requested, but only when fib.k accepts the incoming aib.
            if (fib.k(this.upstream, s)) {
                this.upstream = s;
                actual.a(this);
                // Long.MAX_VALUE requests unbounded demand, so the first item from other is not
                // held back.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(U t) {
            // Cancelling first stops further items from other; onComplete then switches to source,
            // guarded by done.
            upstream.cancel();
            onComplete();
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                u1a.Y(t);
                return;
            }
            done = true;
            actual.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;

            // this and actual are passed together to yw9, so the source side can reach both the
            // downstream and this subscriber.
            source.b(new yw9<T>(this, actual));
        }

        @Override
        public void dispose() {
            // Cancels other's subscription, then passes this AtomicReference to nq2.a. isDisposed
            // reads the same reference through nq2.b.
            upstream.cancel();
            nq2.a(this);
        }

        @Override
        public boolean isDisposed() {
            return nq2.b(get());
        }
    }

}
