/*
 * Holds a thumbnail bitmap with its name, path and type string.
 */
package unnamed;

import android.graphics.Bitmap;

public class ThumbnailItem {

    public Bitmap thumbnail;
    public String name;
    public String path;
    public String type;
}
