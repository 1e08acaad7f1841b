package unnamed;

/**
 * The photo tab's upload state as PhotoUploadFragment keeps it: whether the tab is in the
 * background (active, set while it is paused) and whether a change of the previewed photo waits
 * to be sent (pending).
 */
public class UploadController {
    public static boolean active;

    public boolean pending;

    public void setPending(Boolean pending) {
        this.pending = pending;
    }
}
