package unnamed;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;

/**
 * Thumbnails of the phone's videos, kept in the picture cache for the local media server.
 */
public class MediaThumbUtils {
    /** The thumbnail file of the video at videoPath, made once; its path starts with '/'. */
    public static String thumbPathByName(String videoPath, String id) {
        File thumb = new File(MediaContentDao.PIC_CACHE_DIR, id + ".jpg");
        if (!thumb.exists()) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                MediaContentDao.saveJpegToCache(thumb.getName(), bitmap);
            }
        }
        return thumb.getAbsolutePath();
    }
}
