package unnamed;

import android.content.Context;

/**
 * DisplayApplication hands it the application at start; nothing in the code reads it back.
 */
public class AppInitializer {
    private static final AppInitializer INSTANCE = new AppInitializer();

    private Context context;

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
