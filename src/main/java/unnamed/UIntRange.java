/*
 * Range whose int bounds are compared as unsigned values, with step 1 always passed to the
 * superclass. Emptiness, membership, equality and hashing all go through the inherited e() and f()
 * using Integer.compareUnsigned. The Companion and i() both hand out the shared EMPTY instance.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

@jra(
   version = "1.5"
)
@mzc(
   markerClass = ne3.class
)
public final class UIntRange extends afc implements l81, m48 {
   @NotNull
   public static final UIntRange.Companion Companion = new UIntRange.Companion((DefaultConstructorMarker)null);
   /**
    * First is -1, which read as unsigned is the largest value, above the last value 0.
    */
   @NotNull
   public static final UIntRange EMPTY = new UIntRange(-1, 0, (DefaultConstructorMarker)null);

   public UIntRange(int first, int last) {
      super(first, last, 1, (DefaultConstructorMarker)null);
   }

   public UIntRange(int first, int last, DefaultConstructorMarker marker) {
      this(first, last);
   }

   public static final UIntRange i() {
      return EMPTY;
   }

   @tk2(
      message = "Can throw an exception when it's impossible to represent the value with UInt type, for example, when the range includes MAX_VALUE. It's recommended to use 'endInclusive' property that doesn't throw."
   )
   @jra(
      version = "1.9"
   )
   @mzc(
      markerClass = ge3.class
   )
   public static void getEndExclusive$annotations() {
   }

   @Override
   public boolean a(Comparable value) {
      return this.j(((wec)value).k0());
   }

   @Override
   public Comparable c() {
      return wec.b(this.m());
   }

   @Override
   public Comparable d() {
      return wec.b(this.k());
   }

   @Override
   public boolean equals(@androidx.annotation.Nullable Object other) {
      if (other instanceof UIntRange) {
         // Two empty ranges are equal whatever their bounds. Otherwise both e() and f() must
         // match.
         if (!this.isEmpty() || !((UIntRange)other).isEmpty()) {
            if (this.e() != ((UIntRange)other).e() || this.f() != ((UIntRange)other).f()) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public Comparable getStart() {
      return wec.b(this.n());
   }

   @Override
   public int hashCode() {
      // Every empty range hashes to -1, which keeps hashCode consistent with equals treating all
      // empty ranges as equal.
      return this.isEmpty() ? -1 : this.e() * 31 + this.f();
   }

   @Override
   public boolean isEmpty() {
      // Empty when e() is above f() in unsigned order. For example, e() of 5 and f() of 3 is
      // empty, but e() of 3 and f() of -1 is not, since -1 is the unsigned maximum.
      return Integer.compareUnsigned(this.e(), this.f()) > 0;
   }

   public boolean j(int value) {
      // Inclusive at both ends and unsigned, so negative ints count as large values.
      return Integer.compareUnsigned(this.e(), value) <= 0 && Integer.compareUnsigned(value, this.f()) <= 0;
   }

   public int k() {
      // When f() is -1, the unsigned maximum, adding 1 would wrap to 0, so this throws instead.
      if (this.f() == -1) {
         throw new IllegalStateException("Cannot return the exclusive upper bound of a range that includes MAX_VALUE.");
      }
      return wec.h(this.f() + 1);
   }

   public int m() {
      return this.f();
   }

   public int n() {
      return this.e();
   }

   @Override
   @NotNull
   public String toString() {
      return wec.f0(this.e()) + ".." + wec.f0(this.f());
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker defaultConstructorMarker) {
         this();
      }

      @NotNull
      public final UIntRange a() {
         return UIntRange.i();
      }
   }
}
