/*
 * Stand-in for the image viewer library's image loader (see ImageRequestBuilder): decodes a
 * file:// photo into the viewer's image view, scaled down to at most 2048 pixels a side.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class ImageDownloaders {
    public static ImageDownloaders create(Context context) {
        return new ImageDownloaders();
    }

    /** false when the photo cannot be decoded. */
    boolean load(String uri, ImageView view) {
        String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 2048);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
        return bitmap != null;
    }
}
