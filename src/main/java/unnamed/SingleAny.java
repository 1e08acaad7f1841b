/*
 * Turns the values of source into one Boolean result: I0 subscribes source with an AnyObserver
 * that tests each value with predicate. The observer sends false downstream and disposes upstream
 * at the first value that fails, or sends true when source completes without one, so an empty
 * source yields true. Its done flag keeps downstream to a single terminal signal.
 */
package unnamed;

public final class SingleAny<T> extends kra<Boolean> implements vc4<Boolean> {

    public final pz7<T> source;

    public final yx8<? super T> predicate;

    public SingleAny(pz7<T> source, yx8<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public void I0(cta<? super Boolean> observer) {
        source.b(new  AnyObserver<T>(observer, predicate));
    }

    @Override
    public gv7<Boolean> fuseToObservable() {
        return u1a.T(new hv7<T>(source, predicate));
    }

    public static final class  AnyObserver<T> implements t08<T>, fq2 {

        public final cta<? super Boolean> downstream;

        public final yx8<? super T> predicate;

        public fq2 upstream;

        public boolean done;

        public AnyObserver(cta<? super Boolean> observer, yx8<? super T> predicate) {
            this.downstream = observer;
            this.predicate = predicate;
        }

        @Override
        public void a(fq2 d) {
            // The subscription is kept, and this observer handed downstream, only when nq2.h
            // accepts d against the current upstream.
            if (nq2.h(this.upstream, d)) {
                this.upstream = d;

                downstream.a(this);
            }
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            downstream.onSuccess(true);
        }

        @Override
        public void onError(Throwable e) {
            // An error that arrives after a result was sent goes to u1a.Y instead, so downstream
            // never sees a second terminal signal.
            if (done) {
                u1a.Y(e);
                return;
            }
            done = true;
            downstream.onError(e);
        }

        @Override
        public void onNext(T value) {
            if (done) {
                return;
            }

            boolean b;

            try {
                b = predicate.test(value);
            } catch (Throwable ex) {
                // A throwing predicate cancels upstream and ends the result with that error
                // through onError, while done is still false.
                aa3.b(ex);
                upstream.dispose();
                onError(ex);
                return;
            }
            // After false is sent, done stays set, so a later value, completion or error leaves
            // downstream untouched.
            if (!b) {
                done = true;
                upstream.dispose();
                downstream.onSuccess(false);
            }
        }
    }
}
