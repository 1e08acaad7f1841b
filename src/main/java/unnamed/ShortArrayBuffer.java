/*
 * Fixed-capacity short storage on the vz8 base: add writes at the base position b() and advances
 * it through e, c reports an array's length, and toArray copies through the base's g into a new
 * array of size f().
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class ShortArrayBuffer extends vz8<short[]> {

    @NotNull
    public final short[] data;

    public ShortArrayBuffer(int i) {
        super(i);
        this.data = new short[i];
    }

    public final void add(short value) {
        short[] buffer = this.data;
        int index = b();
        // The position moves before the write; since data never grows, an index at or past the
        // constructor capacity throws ArrayIndexOutOfBoundsException.
        e(index + 1);
        buffer[index] = value;
    }

    @Override
    public int c(@NotNull short[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        return array.length;
    }

    @NotNull
    public final short[] toArray() {
        short[] shortArr = new short[f()];
        return g(this.data, shortArr);
    }
}
