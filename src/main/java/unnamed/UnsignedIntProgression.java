/*
 * Arithmetic progression over 32-bit values read as unsigned, stored as raw ints: first, a
 * normalized last, and a signed step. The constructor rejects a zero step and Int.MIN_VALUE, and
 * takes last from UnsignedProgressionUtil rather than from the argument. Emptiness and toString
 * read first and last as unsigned, while equality and hashing compare the raw fields.
 * Companion.fromClosedRange builds one from a closed range and a step.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;
import androidx.annotation.Nullable;
import java.util.Iterator;

@SinceKotlin(
        version = "1.5"
)
@WasExperimental(
        markerClass = {ExperimentalUnsignedTypes.class}
)
public class UnsignedIntProgression implements Iterable<UnsignedInt>, KMappedMarker {
    @NotNull
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    public final int first;
    public final int last;
    public final int step;

    public UnsignedIntProgression(int first, int last, int step, DefaultConstructorMarker marker) {
        this(first, last, step);
    }

    public UnsignedIntProgression(int first, int last, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        } else if (step == Integer.MIN_VALUE) {
            // toString negates a negative step, and negating Int.MIN_VALUE would overflow back to
            // itself.
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        } else {
            this.first = first;
            // The stored last is the value computed by progressionLastElement, so equals, hashCode
            // and the iterator all use that value, not the argument.
            this.last = UnsignedProgressionUtil.progressionLastElement(first, last, step);
            this.step = step;
        }
    }

    public final int getFirst() {
        return this.first;
    }

    public final int getLast() {
        return this.last;
    }

    public final int getStep() {
        return this.step;
    }

    @NotNull
    public final Iterator<UnsignedInt> iterator() {
        // Each call returns a fresh iterator over the normalized bounds.
        return new UnsignedIntProgressionIterator(this.first, this.last, this.step, (DefaultConstructorMarker) null);
    }

    public boolean isEmpty() {
        // Unsigned comparison matters: with step 1, first -1 (4294967295 unsigned) and last 1 is
        // empty, though -1 < 1 as signed ints.
        return this.step > 0 ? Integer.compareUnsigned(this.first, this.last) > 0 : Integer.compareUnsigned(this.first, this.last) < 0;
    }

    public boolean equals(@Nullable Object other) {
        if (other instanceof UnsignedIntProgression) {
            // Two empty progressions are equal whatever their fields; this matches hashCode
            // returning -1 for every empty one.
            if (!this.isEmpty() || !((UnsignedIntProgression) other).isEmpty()) {
                UnsignedIntProgression that = (UnsignedIntProgression) other;
                if (this.first != that.first || this.last != that.last || this.step != that.step) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Non-empty hashes combine the three fields with multiplier 31; int overflow simply wraps.
        return this.isEmpty() ? -1 : (this.first * 31 + this.last) * 31 + this.step;
    }

    @NotNull
    public String toString() {
        String result;
        // A positive step prints as "first..last step n", a negative one as "first downTo last
        // step n" with n made positive, and both bounds are printed unsigned.
        if (this.step > 0) {
            StringBuilder builder = new StringBuilder();
            result = builder.append(UnsignedInt.asString(this.first)).append("..").append(UnsignedInt.asString(this.last)).append(" step ").append(this.step).toString();
        } else {
            StringBuilder builder = new StringBuilder();
            result = builder.append(UnsignedInt.asString(this.first)).append(" downTo ").append(UnsignedInt.asString(this.last)).append(" step ").append(-this.step).toString();
        }

        return result;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final UnsignedIntProgression fromClosedRange(int rangeStart, int rangeEnd, int step) {
            return new UnsignedIntProgression(rangeStart, rangeEnd, step, (DefaultConstructorMarker) null);
        }


    }
}
