package unnamed;

import android.view.KeyEvent;

public final class KeyEventUtils {
   /**
    * Keys without a character report 0, an ISO control character, so they give false.
    */
   public static final boolean isPrintableKeyDown(@NotNullValue KeyEvent event) {
		return event.getAction() == KeyEvent.ACTION_DOWN && !Character.isISOControl(event.getUnicodeChar());
	}
}
