package unnamed;

/**
 * Append-only chain of arrays. Each holds chunkSize items plus a final slot that links to the next
 * array or is null. A null item stops the scan of its own array.
 */
public class ChunkedList<T> {
    public final Object[] head;
    public final int chunkSize;
    public Object[] tail;
    public int used;


    /**
     * chunkSize must be at least 1. With 0, no scan loop ever reads an item.
     */
    public ChunkedList(int chunkSize) {
        this.chunkSize = chunkSize;
        this.head = new Object[chunkSize + 1];
        this.tail = this.head;
    }

    /**
     * Returns true at the first item the observer dispatch accepts. A null skips the rest of that
     * array, then the scan continues with the next array.
     */
    public <U> boolean anyMatchPredicate(ItemObserver<? super U> predicate) {
        Object[] node = head;

        final int n = chunkSize;

        do {
            for (int i = 0; i < n; i++) {
                Object item = node[i];
                if (item == null) {
                    break;
                }
                if (NotificationValues.dispatchToObserver(item, predicate)) {
                    return true;
                }
            }
        } while ((node = (Object[]) node[n]) != null);

        return false;
    }

    public <U> boolean anyMatchObserver(ItemSubscriber<? super U> observer) {
        final Object[] tb = head;
        final int n = chunkSize;
        for (Object[] node = tb; node != null; node = (Object[]) node[n]) {
            for (int i = 0; i < n; i++) {
                Object item = node[i];
                if (item == null) {
                    break;
                }
                if (NotificationValues.dispatchToSubscriber(item, observer)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When the tail is full, a new array is linked first. With chunkSize 4, the fifth add lands at
     * index 0 of a second array.
     */
    public void add(T value) {
        final int n = chunkSize;
        int u = used;
        if (u == n) {
            Object[] next = new Object[n + 1];
            tail[n] = next;
            tail = next;
            u = 0;
        }
        tail[u] = value;
        used = u + 1;
    }

    public void forEachUntil(ItemPredicate<? super T> consumer) {
        Object[] node = head;
        final int n = chunkSize;

        do {
            for (int i = 0; i < n; i++) {
                Object o = node[i];
                if (o == null) {
                    break;
                }
                if (consumer.test((T) o)) {
                    return;
                }
            }
            node = (Object[]) node[n];
        } while (node != null);
    }

    /**
     * Stops the whole walk at the first null or when the consumer returns true.
     */
    public <S> void forEachWithState(S state, StatePredicate<? super S, ? super T> consumer) throws Exception {
        Object[] node = head;
        final int n = chunkSize;

        do {
            for (int i = 0; i < n; i++) {
                Object o = node[i];
                if (o == null) {
                    return;
                }
                if (consumer.test(state, (T) o)) {
                    return;
                }
            }
            node = (Object[]) node[n];
        } while (node != null);
    }

    /**
     * Does not change used. On an empty list, the next add overwrites this value.
     */
    public void setFirst(T val) {
        head[0] = val;
    }

    public interface ItemPredicate<T> extends CheckedPredicate<T> {

        @Override
        boolean test(T o);
    }
}
