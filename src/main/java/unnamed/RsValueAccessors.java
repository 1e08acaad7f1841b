package unnamed;

import androidx.annotation.NonNull;

public final class RsValueAccessors {

    @NonNull
    @PreferredProperty(
            preferredPropertyName = "doubleValue"
    )
    public static Double toDoubleValue(DoubleValueSource accessor){
        return accessor.getDoubleValue();
    }

    public static Object getRawValue(DoubleValueSource accessor){
        return accessor.getValue_2();
    }

    public static double toPrimitiveDouble(DoubleValueSource accessor){
        // Unboxes the Double, so a null from getDoubleValue() throws NullPointerException.
        return toDoubleValue(accessor);
    }
}
