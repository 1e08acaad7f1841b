package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * File names taken from download links and file paths.
 */
public class FileNameUtils {

    /**
     * The file name a download link points at, without query or fragment:
     * "http://host/app/QuickShare_2.2.58.apk?v=1" gives "QuickShare_2.2.58.apk". A link without
     * a file name gives "upgrade.apk" (these links are the app's upgrade packages).
     */
    public static String getFileNameFromUrl(String url) {
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? "upgrade.apk" : name;
    }

    /**
     * The name of the folder holding a file: "/sdcard/DCIM/Camera/a.jpg" gives "Camera". A bare
     * file name gives "".
     */
    public static String getFolderName(String filePath) {
        if (filePath == null) {
            return "";
        }
        File parent = new File(filePath).getParentFile();
        return parent == null ? "" : parent.getName();
    }
}
