package unnamed;

import androidx.annotation.NonNull;

/** Static accessors for a {@link LongValueHolder}. */
public final class ValueAccessors {
  /**
   * The annotation points callers to the longValue property.
   */
  @PreferredProperty(preferredPropertyName = "longValue")
  public static @NonNull Long getLongValue(LongValueHolder source) {
    return source.longValue();
  }

  public static Object getValue(LongValueHolder source) {
    return source.getValue();
  }

  public static long unboxLongValue(LongValueHolder source) {
    // Auto-unboxing throws NullPointerException if the source or its longValue is null.
    return getLongValue(source);
  }
}
