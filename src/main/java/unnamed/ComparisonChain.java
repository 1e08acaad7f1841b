/*
 * Builds a short-circuiting comparison. A chain starts from the shared ACTIVE instance. Each
 * compare call on ACTIVE compares its pair and returns ACTIVE again on a tie, or returns the LESS
 * or GREATER ComparisonResult on the first nonzero outcome. Every later call on a ComparisonResult
 * returns that same object without comparing anything, so getResult ends as 0, -1 or 1. No
 * instance holds mutable state, so callers must keep the chain returned by each call rather than
 * the one they called on.
 */
package unnamed;

import java.util.Comparator;

@y13
@ak4
public abstract class ComparisonChain {
    /**
     * Shared end states with fixed results of -1 and 1; once a chain reaches one of them it stays
     * there.
     */
    public static final ComparisonChain LESS = new ComparisonResult(-1);
    public static final ComparisonChain GREATER = new ComparisonResult(1);
    /**
     * Means "equal so far": every compare method delegates to resultOf, and getResult reports 0
     * while the chain stays here.
     */
    public static final ComparisonChain ACTIVE = new ComparisonChain() {

        @Override
        public ComparisonChain compareDoubles(double d, double d2) {
            return resultOf(Double.compare(d, d2));
        }

        @Override
        public ComparisonChain compareFloats(float f, float f2) {
            return resultOf(Float.compare(f, f2));
        }

        @Override
        public ComparisonChain compareInts(int i, int i2) {
            return resultOf(jg5.e(i, i2));
        }

        @Override
        public ComparisonChain compareLongs(long j, long j2) {
            return resultOf(mi6.d(j, j2));
        }

        @Override
        public ComparisonChain compareComparables(Comparable<?> comparable, Comparable<?> comparable2) {
            // The raw cast lets compareTo accept the wildcard-typed second argument; nothing here
            // checks that the two values are of compatible types.
            return resultOf(((Comparable) comparable).compareTo(comparable2));
        }

        @Override
        public <T> ComparisonChain compareWith(@sc8 T t, @sc8 T t2, Comparator<T> comparator) {
            return resultOf(comparator.compare(t, t2));
        }

        // Collapses any int to one of the three singletons, for example a compareTo result of -7
        // gives LESS, 3 gives GREATER and 0 gives ACTIVE so the chain continues.
        public ComparisonChain resultOf(int result) {
            return result < 0 ? ComparisonChain.lessResult() : result > 0 ? ComparisonChain.greaterResult() : ComparisonChain.equalResult();
        }

        @Override
        public ComparisonChain compareBooleans(boolean z, boolean z2) {
            return resultOf(pk0.d(z, z2));
        }

        @Override
        public ComparisonChain compareBooleansReversed(boolean z, boolean z2) {
            // Passes the pair to pk0.d in swapped order, the reverse of compareBooleans for the
            // same pair.
            return resultOf(pk0.d(z2, z));
        }

        @Override
        public int getResult() {
            return 0;
        }
    };

    /**
     * Same instance as equalResult: the start of every chain.
     */
    public static ComparisonChain getEqualResult() {
        return ACTIVE;
    }

    /**
     * End state of a chain: every compare method returns this without reading its arguments, so
     * comparators passed later are never called.
     */
    public static final class ComparisonResult extends ComparisonChain {
        public final int result;

        public ComparisonResult(int i) {
            super();
            this.result = i;
        }

        @Override
        public ComparisonChain compareDoubles(double d, double d2) {
            return this;
        }

        @Override
        public ComparisonChain compareFloats(float f, float f2) {
            return this;
        }

        @Override
        public ComparisonChain compareInts(int i, int i2) {
            return this;
        }

        @Override
        public ComparisonChain compareLongs(long j, long j2) {
            return this;
        }

        @Override
        public ComparisonChain compareComparables(Comparable<?> comparable, Comparable<?> comparable2) {
            return this;
        }

        @Override
        public <T> ComparisonChain compareWith(@sc8 T t, @sc8 T t2, Comparator<T> comparator) {
            return this;
        }

        @Override
        public ComparisonChain compareBooleans(boolean z, boolean z2) {
            return this;
        }

        @Override
        public ComparisonChain compareBooleansReversed(boolean z, boolean z2) {
            return this;
        }

        @Override
        public int getResult() {
            return this.result;
        }
    }

    public static ComparisonChain lessResult() {
        return LESS;
    }

    public static ComparisonChain greaterResult() {
        return GREATER;
    }

    public static ComparisonChain equalResult() {
        return ACTIVE;
    }

    public ComparisonChain() {
    }

    public abstract ComparisonChain compareBooleans(boolean z, boolean z2);

    public abstract ComparisonChain compareBooleansReversed(boolean z, boolean z2);

    public abstract ComparisonChain compareComparables(Comparable<?> comparable, Comparable<?> comparable2);

    public abstract ComparisonChain compareDoubles(double d, double d2);

    public abstract ComparisonChain compareFloats(float f, float f2);

    public abstract ComparisonChain compareInts(int i, int i2);

    public abstract ComparisonChain compareLongs(long j, long j2);

    public abstract <T> ComparisonChain compareWith(@sc8 T t, @sc8 T t2, Comparator<T> comparator);

    public abstract int getResult();

    @Deprecated
    public final ComparisonChain compareBooleanObjects(Boolean bool, Boolean bool2) {
        // Both Booleans are unboxed for compareBooleans, so a null argument throws
        // NullPointerException.
        return compareBooleans(bool, bool2);
    }
}
