/*
 * Subscribes to each result source that the upstream emits, and tells the downstream observer once
 * the upstream and every inner source have finished. The main subscriber's own integer value
 * counts active parties: one for the upstream plus one per inner source still running. Whichever
 * path drops that count to zero sends the single terminal event. Errors collect in a shared
 * AtomicThrowable; without delayErrors the first error disposes everything and zeroes the count at
 * once. With bounded concurrency the upstream is first asked for maxConcurrency sources, then for
 * one more each time an inner source finishes.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class FlatMapPublisher extends Producer {
    public final ObservableSource<? extends ResultSource> source;
    public final int maxConcurrency;
    public final boolean delayErrors;

    public FlatMapPublisher(ObservableSource<? extends ResultSource> source, int maxConcurrency, boolean delayErrors) {
        this.source = source;
        this.maxConcurrency = maxConcurrency;
        this.delayErrors = delayErrors;
    }

    @Override
    public void subscribeActual(ResultObserver s) {
        source.subscribe(new FlatMapMainSubscriber(s, maxConcurrency, delayErrors));
    }

    /**
     * Extends AtomicInteger so the active-party count needs no separate field; the composite set
     * holds every live inner subscriber so dispose() can reach them all.
     */
    public static final class FlatMapMainSubscriber extends AtomicInteger
            implements Subscriber<ResultSource>, Disposable {

        private static final long serialVersionUID = -2108443387387077490L;

        final ResultObserver actual;

        final CompositeDisposable set;

        final AtomicThrowable error;

        final boolean delayErrors;

        Subscription upstream;

        final int maxConcurrency;

        public FlatMapMainSubscriber(ResultObserver actual, int maxConcurrency, boolean delayErrors) {
            this.actual = actual;
            this.maxConcurrency = maxConcurrency;
            this.delayErrors = delayErrors;
            this.set = new CompositeDisposable();
            this.error = new AtomicThrowable();
            // Starts at 1 to count the upstream itself, so inner sources that finish before the
            // upstream completes cannot bring the count to zero early.
            lazySet(1);
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                actual.onSubscribe(this);
                int maxConcurrency = this.maxConcurrency;
                // Integer.MAX_VALUE means unbounded, so all sources are requested; for example,
                // maxConcurrency 4 requests 4 sources now and refills one per finished inner.
                if (maxConcurrency == Integer.MAX_VALUE) {
                    s.request(Long.MAX_VALUE);
                } else {
                    s.request(maxConcurrency);
                }
            }
        }

        @Override
        public void onNext(ResultSource t) {

            // Counted before subscribing so an inner source that completes synchronously inside
            // subscribe cannot end the stream: the count goes 1 to 2, then back to 1, not to 0.
            getAndIncrement();

            FlatMapInnerSubscriber inner = new FlatMapInnerSubscriber();
            // Added to the set before subscribing so a concurrent dispose also reaches this inner
            // subscriber.
            set.add(inner);

            t.subscribe(inner);
        }

        @Override
        public void onError(Throwable t) {
            if (!delayErrors) {
                set.dispose();

                if (error.addThrowable(t)) {
                    // Only the first terminal path sees a positive count, so the downstream gets
                    // exactly one onError; later decrements go from 0 to -1 and never hit zero
                    // again.
                    if (getAndSet(0) > 0) {
                        actual.onError(error.terminate());
                    }
                } else {
                    // addThrowable fails once the container is terminated, so the error is routed
                    // to the global handler instead.
                    RxJavaPlugins.onError(t);
                }
            } else {
                if (error.addThrowable(t)) {
                    // With delayErrors the error only releases the upstream's slot; it is emitted
                    // after the last inner source finishes.
                    if (decrementAndGet() == 0) {
                        actual.onError(error.terminate());
                    }
                } else {
                    RxJavaPlugins.onError(t);
                }
            }
        }

        @Override
        public void onComplete() {
            // Releases the upstream's slot; if inner sources are still running, the last of them
            // sends the terminal event.
            if (decrementAndGet() == 0) {
                Throwable ex = error.get();
                if (ex != null) {
                    actual.onError(error.terminate());
                } else {
                    actual.onComplete();
                }
            }
        }

        @Override
        public void dispose() {
            upstream.cancel();
            set.dispose();
        }

        @Override
        public boolean isDisposed() {
            return set.isDisposed();
        }

        public void innerError(FlatMapInnerSubscriber inner, Throwable e) {
            set.delete(inner);
            if (!delayErrors) {
                // Unlike onError, the upstream is still live here and must be cancelled along with
                // the other inner sources.
                upstream.cancel();
                set.dispose();

                if (error.addThrowable(e)) {
                    if (getAndSet(0) > 0) {
                        actual.onError(error.terminate());
                    }
                } else {
                    RxJavaPlugins.onError(e);
                }
            } else {
                if (error.addThrowable(e)) {
                    if (decrementAndGet() == 0) {
                        actual.onError(error.terminate());
                    } else {
                        // The failed inner source freed a slot, so one more source is requested to
                        // keep maxConcurrency running.
                        if (maxConcurrency != Integer.MAX_VALUE) {
                            upstream.request(1);
                        }
                    }
                } else {
                    RxJavaPlugins.onError(e);
                }
            }
        }

        public void innerComplete(FlatMapInnerSubscriber inner) {
            set.delete(inner);
            if (decrementAndGet() == 0) {
                Throwable e = error.get();
                if (e != null) {
                    actual.onError(e);
                } else {
                    actual.onComplete();
                }
            } else {
                // Refills the freed slot only when the count is bounded, since unbounded mode
                // already requested everything.
                if (maxConcurrency != Integer.MAX_VALUE) {
                    upstream.request(1);
                }
            }
        }

        /**
         * Holds its inner source's disposable in the AtomicReference and passes its terminal
         * events, with itself, to the main subscriber so it can be removed from the set.
         */
        public final class FlatMapInnerSubscriber extends AtomicReference<Disposable>
                implements ResultObserver, Disposable {
            private static final long serialVersionUID = 251330541679988317L;

            @Override
            public void onSubscribe(Disposable s) {
                DisposableHelper.replace(this, s);
            }

            @Override
            public void onError(Throwable t) {
                innerError(this, t);
            }

            @Override
            public void onComplete() {
                innerComplete(this);
            }

            @Override
            public void dispose() {
                DisposableHelper.dispose(this);
            }

            @Override
            public boolean isDisposed() {
                return DisposableHelper.isDisposed(get());
            }
        }
    }
}
