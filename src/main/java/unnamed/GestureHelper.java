package unnamed;

import com.rennovex.quickshare.phone.controller.service.KeyService;

/**
 * Holds the running accessibility service, KeyService, which hands itself in once the user has
 * switched it on and the system has connected it.
 */
public class GestureHelper {
    private static final GestureHelper INSTANCE = new GestureHelper();

    private KeyService keyService;

    public static GestureHelper getInstance() {
        return INSTANCE;
    }

    public void setKeyService(KeyService keyService) {
        this.keyService = keyService;
    }
}
