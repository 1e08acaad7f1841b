/*
 * Callback interface that receives a single non-null string value.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface StringListener {
    void onValue(@NonNull String str);
}
