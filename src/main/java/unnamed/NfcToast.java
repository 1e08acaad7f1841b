package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * The NFC screens' short notices.
 */
public final class NfcToast {

    private NfcToast() {
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
