package unnamed;

import java.util.ArrayList;

/**
 * The box's apps as the command channel received them.
 */
public class AppsInfo {
    public ArrayList<ThumbnailItem> apps;
}
