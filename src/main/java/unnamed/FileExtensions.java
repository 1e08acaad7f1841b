package unnamed;

import android.net.Uri;

import java.io.File;

/**
 * File names as the box's media server (HTTP on port 1995) expects them in its addresses.
 */
public final class FileExtensions {

    private FileExtensions() {
    }

    /**
     * The name of the file a box path names, escaped for use in a URL: "/media/Audio/a b.mp3"
     * gives "a%20b.mp3".
     */
    public static String encodeName(String path) {
        return Uri.encode(new File(path).getName());
    }
}
