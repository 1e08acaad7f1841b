package unnamed;

/**
 * The upload screen's photo tab's place: the folder whose photos it lists (the camera's folder,
 * where the phone's camera screens keep theirs), and the level the back key last left (1: the
 * photos of the folder).
 */
public class UploadSession {
    public static int mode;

    private static final UploadSession INSTANCE = new UploadSession();

    public static UploadSession getInstance() {
        return INSTANCE;
    }

    public String getFolderPath() {
        return CameraFragment.cameraFolder().getAbsolutePath();
    }
}
