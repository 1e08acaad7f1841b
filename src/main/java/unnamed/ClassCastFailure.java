/*
 * A ClassCastException subtype that can be built with or without a message.
 */
package unnamed;

import androidx.annotation.Nullable;

public class ClassCastFailure extends ClassCastException {
    public ClassCastFailure() {
    }

    public ClassCastFailure(@Nullable String message) {
        super(message);
    }
}
