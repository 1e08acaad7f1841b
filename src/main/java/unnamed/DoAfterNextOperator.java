package unnamed;

/**
 * Calls a consumer with each item after it has been passed to the downstream subscriber.
 *
 * @param <T> the value type
 */
@FeatureMarker
public final class DoAfterNextOperator<T> extends UpstreamFlowable<T, T> {
    public final ItemConsumer<? super T> consumer;

    public DoAfterNextOperator(ItemFlowable<T> source, ItemConsumer<? super T> consumer) {
        super(source);
        this.consumer = consumer;
    }

    @Override
    public void subscribeActual(ItemSubscriber<? super T> t) {
        // Conditional subscribers get the variant that keeps their tryOnNext path.
        if (t instanceof ConditionalItemSubscriber) {
            source.subscribe(new DoOnNextSubscriber<T>((ConditionalItemSubscriber<? super T>) t, consumer));
        } else {
            source.subscribe(new DoOnNextObserver<T>(t, consumer));
        }
    }

    public static final class DoOnNextObserver<T> extends FuseableSubscriberBase<T, T> {
        public final ItemConsumer<? super T> consumer;

        public DoOnNextObserver(ItemSubscriber<? super T> actual, ItemConsumer<? super T> consumer) {
            super(actual);
            this.consumer = consumer;
        }

        @Override
        public void onNext(T t) {
            // Items arriving after termination are ignored, so the consumer never sees them.
            if (done) {
                return;
            }
            downstream.onNext(t);

            // The consumer runs here only when sourceMode is 0. In fused mode it runs inside poll
            // instead, so each item reaches it exactly once.
            if (sourceMode == 0) {
                try {
                    consumer.accept(t);
                } catch (Throwable e) {
                    // The item has already gone downstream; a consumer failure then terminates the
                    // sequence through fail.
                    fail(e);
                }
            }
        }

        @Override
        public int requestFusion(int mode) {
            // The negotiated mode decides whether onNext or poll invokes the consumer.
            return fuseBoundary(mode);
        }

        @NullableReturn
        @Override
        public T poll() throws Exception {
            // In fused mode the consumer sees the value before the downstream gets it back from
            // poll. A consumer exception propagates out of poll uncaught.
            T v = queue.poll();
            if (v != null) {
                consumer.accept(v);
            }
            return v;
        }
    }

    public static final class DoOnNextSubscriber<T> extends FuseableConditionalSubscriberBase<T, T> {
        public final ItemConsumer<? super T> consumer;

        public DoOnNextSubscriber(ConditionalItemSubscriber<? super T> actual, ItemConsumer<? super T> consumer) {
            super(actual);
            this.consumer = consumer;
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);

            if (sourceMode == 0) {
                try {
                    consumer.accept(t);
                } catch (Throwable e) {
                    fail(e);
                }
            }
        }

        @Override
        public int requestFusion(int mode) {
            return fuseBoundary(mode);
        }

        @Override
        public boolean tryOnNext(T t) {
            // The consumer runs even when downstream rejects the item; the downstream result is
            // returned unchanged.
            boolean b = downstream.tryOnNext(t);
            try {
                consumer.accept(t);
            } catch (Throwable e) {
                fail(e);
            }
            return b;
        }

        @NullableReturn
        @Override
        public T poll() throws Exception {
            T v = queue.poll();
            if (v != null) {
                consumer.accept(v);
            }
            return v;
        }
    }
}
