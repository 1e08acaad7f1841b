package unnamed;

import android.content.Context;

/**
 * Process-wide sharing configuration. The application hands it its context at start, and the
 * share engine and PrefUtils read it back from here.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    private Context context;
    private boolean enabled;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
