/*
 * Declares a scope that runs a block for a direction given as a raw int, plus LayoutDirection, an
 * inline-class wrapper whose six constants are the plain ints 1 to 6. Constants, naming, hashing
 * and equality all reduce to that int, so callers can pass unboxed values and box only when an
 * object is needed. The Companion exposes the same six constants through instance accessors.
 */
package unnamed;

import kotlin.jvm.JvmInline;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;
import androidx.annotation.Nullable;

public interface DirectionScope {

    /**
     * Takes the direction as a raw LayoutDirection int rather than a boxed object, and may return
     * null.
     */
    @Nullable
    <T> T withDirection(int direction, @NotNull Function1<? super Scope, ? extends T> block);

    interface Scope {

        boolean isActive();
    }

    @JvmInline
    final class LayoutDirection {

        @NotNull
        public static final Companion Companion = new Companion(null);
        /**
         * constructor_impl returns its argument unchanged, so these constants are exactly 1
         * through 6 and compare as plain ints.
         */
        public static final int BEFORE = constructor_impl(1);
        public static final int AFTER = constructor_impl(2);
        public static final int LEFT = constructor_impl(3);
        public static final int RIGHT = constructor_impl(4);
        public static final int ABOVE = constructor_impl(5);
        public static final int BELOW = constructor_impl(6);
        public final int value;

        public static final int BEFORE() {
            return BEFORE;
        }

        public static final int AFTER() {
            return AFTER;
        }

        public static final int LEFT() {
            return LEFT;
        }

        public static final int RIGHT() {
            return RIGHT;
        }

        public static final int ABOVE() {
            return ABOVE;
        }

        public static final int BELOW() {
            return BELOW;
        }

        public LayoutDirection(int value) {
            this.value = value;
        }

        public static final LayoutDirection LayoutDirection(int v) {
            return new LayoutDirection(v);
        }

        public static int constructor_impl(int value) {
            return value;
        }

        /**
         * Tests the value against each constant in turn; any value outside 1..6, such as 0 or 7,
         * yields "invalid LayoutDirection" rather than throwing.
         */
        @NotNull
        public static String nameOf(int style) {
            String name;
            if (equalsPrimitive(style, BEFORE())) {
                name = "Before";
            } else if (equalsPrimitive(style, AFTER())) {
                name = "After";
            } else if (equalsPrimitive(style, LEFT())) {
                name = "Left";
            } else if (equalsPrimitive(style, RIGHT())) {
                name = "Right";
            } else if (equalsPrimitive(style, ABOVE())) {
                name = "Above";
            } else {
                name = equalsPrimitive(style, BELOW()) ? "Below" : "invalid LayoutDirection";
            }

            return name;
        }

        @NotNull
        public String toString() {
            return nameOf(this.value);
        }

        /**
         * Hashes the raw int, which keeps hashCode consistent with equals since both use only
         * value.
         */
        public int hashCode() {
            return hashCodeImpl(this.value);
        }

        public static int hashCodeImpl(int value) {
            return Integer.hashCode(value);
        }

        public boolean equals(Object other) {
            return equalsImpl(this.value, other);
        }

        /**
         * A boxed value equals only another LayoutDirection holding the same int; an Integer 3
         * compared with a LayoutDirection of 3 is not equal.
         */
        public static boolean equalsImpl(int value, Object other) {
            if (!(other instanceof LayoutDirection)) {
                return false;
            } else {
                return value == ((LayoutDirection) other).unbox();
            }
        }

        /**
         * Compares two unboxed values directly, avoiding the allocation that equals on boxed
         * objects would need.
         */
        public static final boolean equalsPrimitive(int v1, int v2) {
            return v1 == v2;
        }

        public final int unbox() {
            return this.value;

        }

        public static final class Companion {

            /**
             * Delegates to the no-argument constructor; the marker carries no data.
             */
            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            public final int Before() {
                return LayoutDirection.BEFORE();
            }

            public final int Above() {
                return LayoutDirection.ABOVE();
            }

            public final int Below() {
                return LayoutDirection.BELOW();
            }

            public final int Left() {
                return LayoutDirection.LEFT();
            }

            public final int Right() {
                return LayoutDirection.RIGHT();
            }

            public final int After() {
                return LayoutDirection.AFTER();
            }

            public Companion() {
            }
        }
    }
}
