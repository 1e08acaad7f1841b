/*
 * Stores references by index in an AtomicReferenceArray, which set swaps for a larger copy when an
 * index lies past its end. size reports the current backing length, not a count of stored items.
 * get returns null both for indexes past the end and for empty slots.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class GrowableAtomicArray<T> {

  @NotNull
  private volatile AtomicReferenceArray<T> array;

  public GrowableAtomicArray(int initialCapacity) {
    this.array = new AtomicReferenceArray<T>(initialCapacity);
  }

  public final int size() {
    return array.length();
  }

  @androidx.annotation.Nullable
  public final T get(int i) {
    // Reading the volatile field once keeps the length check and the read on the same array, even
    // if set replaces the field meanwhile.
    AtomicReferenceArray<T> r = array;
    if (i < r.length()) {
      return r.get(i);
    }
    return null;
  }

  public final void set(int index, @androidx.annotation.Nullable T item) {
    AtomicReferenceArray<T> r = array;
    int n = r.length();
    if (index < n) {
      r.set(index, item);
    } else {
      // The new length is the larger of index+1 and twice the old length. With 4 slots, set(5)
      // grows to 8 and set(9) grows to 10; from 0 slots, set(0) grows to 1.
      int l = kotlin.ranges.RangesKt.coerceAtLeast(index + 1, n * 2);
      AtomicReferenceArray<T> b = new AtomicReferenceArray<T>(l);
      for (int i = 0; i < n; i++) {
        b.set(i, r.get(i));
      }
      b.set(index, item);
      // The field is replaced only after the old items and the new item are copied in, so readers
      // see either the old array or the filled new one.
      array = b;
    }
  }
}
