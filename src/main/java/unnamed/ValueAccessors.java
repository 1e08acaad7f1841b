/*
 * Static helpers that read a Compose LongState as a boxed Long, as an Object, or as a primitive
 * long.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.compose.runtime.LongState;
import androidx.compose.runtime.snapshots.AutoboxingStateValueProperty;

/** Static accessors for a {@link LongState}. */
public final class ValueAccessors {
  @AutoboxingStateValueProperty(preferredPropertyName = "longValue")
  public static @NonNull Long getLongValue(LongState source) {
    return source.getLongValue();
  }

  public static Object getValue(LongState source) {
    return source.getValue();
  }

  public static long unboxLongValue(LongState source) {
    // Goes through the boxed getter, so the Long is unboxed on return.
    return getLongValue(source);
  }
}
