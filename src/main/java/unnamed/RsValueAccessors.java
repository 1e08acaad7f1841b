/*
 * Static helpers that read a Compose DoubleState in three forms: as a boxed value from
 * getDoubleValue, as the untyped value from getValue, and as a primitive unboxed from the boxed
 * form.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.compose.runtime.DoubleState;
import androidx.compose.runtime.snapshots.AutoboxingStateValueProperty;

public final class RsValueAccessors {

    @NonNull
    @AutoboxingStateValueProperty(
            preferredPropertyName = "doubleValue"
    )
    public static Double toDoubleValue(DoubleState accessor){
        return accessor.getDoubleValue();
    }

    public static Object getRawValue(DoubleState accessor){
        return accessor.getValue();
    }

    public static double toPrimitiveDouble(DoubleState accessor){
        // Unboxes the Double from toDoubleValue; a null accessor throws NullPointerException.
        return toDoubleValue(accessor);
    }
}
