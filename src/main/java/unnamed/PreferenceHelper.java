package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.Toast;

import androidx.preference.EditTextPreference;

import com.rennovex.andisplay.android.utils.PrefUtils;
import com.rennovex.quickshare.phone.R;

/**
 * The cast-port setting of the settings screens: its input field and storing its value.
 */
public class PreferenceHelper {

    /**
     * Makes the port field take digits only and refuses an empty value or one that is not a port
     * (1 to 65535), telling the user why with a toast on context.
     */
    public static void setupPortInput(EditTextPreference preference, final Context context) {
        preference.setOnBindEditTextListener(editText -> editText.setInputType(InputType.TYPE_CLASS_NUMBER));
        preference.setOnPreferenceChangeListener((pref, newValue) -> {
            String text = newValue == null ? "" : newValue.toString().trim();
            if (text.isEmpty()) {
                Toast.makeText(context, R.string.setting_not_null_label_text, Toast.LENGTH_SHORT).show();
                return false;
            }
            if (PrefUtils.parseCastPort(text) == null) {
                Toast.makeText(context, R.string.setting_invalid_port_label_text, Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        });
    }

    /**
     * Reads the port text stored under key and hands it to PrefUtils as the cast port; text that
     * is not a port gives the default port.
     */
    public static void saveCastPort(SharedPreferences preferences, String key) {
        String text = preferences.getString(key, String.valueOf(PrefUtils.DEFAULT_CAST_PORT));
        PrefUtils.setCastPort(PrefUtils.parseCastPortOrDefault(text));
    }
}
