package unnamed;

/**
 * Stores the last value received, or the error; an error also releases waiting threads.
 *
 * @param <T> the value type
 */
public final class BlockingValueSubscriber<T> extends BlockingSubscriberBase<T> {

    @Override
    public void onNext(T t) {
        // A value does not release waiting threads; only an error counts down here.
        value = t;
    }

    @Override
    public void onError(Throwable e) {
        // An error replaces any stored value, so value and error are never both set afterwards.
        value = null;
        error = e;
        countDown();
    }
}
