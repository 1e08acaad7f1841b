/*
 * Collects upstream items into a collection and emits it downstream each time the boundary
 * publisher signals, swapping in a fresh collection from the supplier. Errors and completion from
 * the boundary are routed to the main subscriber, and completion from either side flushes the last
 * collection through the queue-drain loop. Adds and swaps lock on the subscriber, because upstream
 * items and boundary signals may come from different threads. Downstream is wrapped in
 * SerializedSubscriber. Example: items 1, 2, 3, then a boundary tick, then 4 and completion, emit
 * [1, 2, 3] and then [4].
 */
package unnamed;

import java.util.Collection;
import java.util.concurrent.Callable;

public final class BufferBoundaryOperator<T, U extends Collection<? super T>, B> extends AbstractFlowableWithUpstream<T, U> {
    public final Publisher<B> boundary;

    public final Callable<U> bufferSupplier;

    public static final class BufferBoundarySubscriber<T, U extends Collection<? super T>, B> extends QueueDrainSubscriber<T, U, U> implements FlowableSubscriber<T>, Subscription, Disposable {

        public final Callable<U> bufferSupplier;
        public final Publisher<B> boundary;

        public Subscription upstream;
        public Disposable boundarySubscription;
        public U buffer;

        public BufferBoundarySubscriber(Subscriber<? super U> actual, Callable<U> bufferSupplier, Publisher<B> boundary) {
            // The queue holds collections waiting to be emitted when the downstream cannot take
            // them at once, and it carries the final one on completion.
            super(actual, new MpscLinkedQueue<>());
            this.bufferSupplier = bufferSupplier;
            this.boundary = boundary;
        }

        @Override
        public void cancel() {
            // The cancelled check keeps cancel idempotent, so repeated cancels or a dispose after
            // an error dispose and cancel only once.
            if (!cancelled) {
                cancelled = true;

                boundarySubscription.dispose();
                upstream.cancel();

                // Clears the queue only when this call wins entry to the drain loop, so it does
                // not clear it under an active drain.
                if (enter()) {
                    queue.clear();
                }
            }
        }

        @Override
        public void dispose() {
            cancel();
        }

        @Override
        public boolean isDisposed() {
            return cancelled;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (!SubscriptionHelper.validate(this.upstream, s)) {
                return;
            }
            this.upstream = s;

            U c;

            try {
                c = (U)ObjectHelper.requireNonNull(bufferSupplier.call(), "The buffer supplied is null");
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // Marks cancelled before signalling the error, so the subscriber reports itself
                // disposed and later work is skipped.
                cancelled = true;
                s.cancel();
                EmptySubscription.error(e, downstream);
                return;
            }

            buffer = (U) c;

            // The boundary subscriber is assigned before downstream.onSubscribe, so a cancel made
            // from inside that call can dispose it.
            BoundarySubscriber<T, U, B> bs = new BoundarySubscriber<T, U, B>(this);
            boundarySubscription = bs;

            downstream.onSubscribe(this);
            if (!cancelled) {
                // Requests unbounded upstream items because they only go into the collection;
                // demand is applied to emitted collections instead. The boundary is subscribed
                // after this, so its first signal finds a collection in place.
                s.request(Long.MAX_VALUE);

                boundary.subscribe(bs);
            }
        }

        @Override
        public void onNext(T t) {
            synchronized (this) {
                U b = buffer;
                // The collection is null after completion, so items arriving later are dropped.
                if (b != null) {
                    b.add(t);
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            cancel();
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            U b;
            synchronized (this) {
                b = buffer;
                // A null collection means the other side already completed and flushed it, so a
                // second completion does nothing.
                if (b == null) {
                    return;
                }
                buffer = null;
            }
            queue.offer(b);
            done = true;
            if (enter()) {
                QueueDrainHelper.drainMaxLoop(queue, downstream, false, this, this);
            }
        }

        @Override
        public void request(long n) {
            requested(n);
        }

        @Override
        public boolean accept(Subscriber<? super U> a, U v) {
            // Called by the drain helpers to deliver each collection to downstream.
            downstream.onNext(v);
            return true;
        }

        // Swaps in a fresh buffer and emits the filled one.
        public void emit() {
            U next;
            // Gets the next collection before taking the lock, so the supplier runs outside the
            // synchronized block. If the supplier fails, the whole operator cancels and errors.
            try {
                next = (U)ObjectHelper.requireNonNull(bufferSupplier.call(), "The buffer supplied is null");
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                cancel();
                downstream.onError(e);
                return;
            }

            U b;

            synchronized (this) {
                b = buffer;
                // Null means completion already took the collection; the freshly supplied one is
                // discarded.
                if (b == null) {
                    return;
                }

                buffer = next;
            }

            // Emits the filled collection directly when possible, otherwise queues it for the
            // drain loop, bounded by downstream requests.
            fastPathOrderedEmitMax(b, false, this);
        }
    }

    public static final class BoundarySubscriber<T, U extends Collection<? super T>, B> extends DisposableSubscriber<B> {
        public final BufferBoundarySubscriber<T, U, B> parent;

        public BoundarySubscriber(BufferBoundarySubscriber<T, U, B> parent) {
            this.parent = parent;
        }

        @Override
        public void onNext(B t) {
            // The boundary value itself is ignored; each signal cuts the current collection.
            parent.emit();
        }

        @Override
        public void onError(Throwable t) {
            parent.onError(t);
        }

        @Override
        public void onComplete() {
            parent.onComplete();
        }
    }

    public BufferBoundaryOperator(Flowable<T> source, Publisher<B> boundary, Callable<U> buf) {
        super(source);
        this.boundary = boundary;
        this.bufferSupplier = buf;
    }

    @Override
    public void subscribeActual(Subscriber<? super U> subscriber) {
        // Each subscriber gets its own BufferBoundarySubscriber, so collections and boundary
        // subscriptions are not shared between subscribers.
        source.subscribe(
                new BufferBoundarySubscriber<T, U, B>(new SerializedSubscriber<U>(subscriber), bufferSupplier, boundary)
        );
    }
}
