package unnamed;

import java.util.ArrayList;

/**
 * The lists the media screens hand to the player screens, and the position chosen in them: photos
 * and videos in items / index, audio in mediaList / currentIndex.
 */
public class SharedMediaState {
    public static ArrayList<MediaItem> items = new ArrayList<>();
    public static int index;
    public static ArrayList<MediaItem> mediaList = new ArrayList<>();
    public static int currentIndex;
    public static ArrayList<MediaItem> imageItems = new ArrayList<>();
}
