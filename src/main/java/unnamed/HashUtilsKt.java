/*
 * Shared constants and helpers: a rehash marker symbol, a multiplier, a default capacity, and wrap
 * helpers that box a value into a Wrapper. The not-implemented helpers are declared to return Void
 * but never return, since each throws UnsupportedOperationException.
 */
package unnamed;

public final class HashUtilsKt {
   public static final int HASH_MULTIPLIER = -1640531527;
   public static final int DEFAULT_CAPACITY = 16;
   @NotNullValue
   public static final Symbol REHASH_MARKER = new Symbol("REHASH");
   @NotNullValue
   public static final Wrapper NULL_WRAPPER = new Wrapper(null);
   @NotNullValue
   public static final Wrapper TRUE_WRAPPER = new Wrapper(Boolean.TRUE);

	public static final Symbol getRehashMarker() {
		return REHASH_MARKER;
	}

	public static final Wrapper wrap(Object value) {
		return wrapValue(value);
	}

	public static final Void failNotImplemented() {
		return throwNotImplemented();
	}

	// Reuses the shared wrappers for null and Boolean.TRUE.
	public static final Wrapper wrapValue(Object o) {
		return o == null ? NULL_WRAPPER : (PreconditionsKt.areEqual(o, true) ? TRUE_WRAPPER : new Wrapper(o));
	}

	public static final Void throwNotImplemented() {
		throw new UnsupportedOperationException("not implemented");
	}
}
