package unnamed;

import org.jupnp.support.model.item.Item;

/**
 * One file of the phone's media store as the local media server offers it: its DIDL item (whose
 * first resource is the server's URL of the file) and the file's own details.
 */
public class MediaItem {
    public Item item;
    public String title;
    public String filePath;
    public String fileName;
    public String mimeType;
    public long fileSize;
    public long date;
    public String thumbnailPath;
    public String albumArtPath;
    public String duration;
    public int audioId;
    public int albumId;
    public int videoId;

    public MediaItem() {
    }

    public MediaItem(String title, String mimeType, String filePath, long fileSize) {
        this.title = title;
        this.mimeType = mimeType;
        this.filePath = filePath;
        this.fileSize = fileSize;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setAlbumArtPath(String albumArtPath) {
        this.albumArtPath = albumArtPath;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
}
