/*
 * Tests whether a key event is a press whose Unicode character is not an ISO control character.
 */
package unnamed;

import android.view.KeyEvent;
import androidx.annotation.NonNull;

public final class KeyEventUtils {
   public static final boolean isPrintableKeyDown(@NonNull KeyEvent event) {
		// getUnicodeChar gives 0 for keys with no character, and 0 is a control character, so such
		// presses return false.
		return event.getAction() == KeyEvent.ACTION_DOWN && !Character.isISOControl(event.getUnicodeChar());
	}
}
