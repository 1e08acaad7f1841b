package unnamed;

import android.content.Context;

/**
 * Not finished yet: DisplayApplication hands it the application at start; what it sets up is
 * left to the issue whose code reads it.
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
