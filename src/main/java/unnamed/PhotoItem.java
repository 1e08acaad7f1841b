package unnamed;

import java.util.Objects;

/**
 * A photo on the box, as its photo list (event 308) gives it; the fields of PhotoItemWriter
 * (photos have no duration).
 */
public class PhotoItem {
    private int id;
    private String name;
    private long size;
    private String path;
    private String thumbPath;
    private byte type;
    private String albumArtPath;
    private long createTime;
    private long modifyTime;
    private byte[] data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getAlbumArtPath() {
        return albumArtPath;
    }

    public void setAlbumArtPath(String albumArtPath) {
        this.albumArtPath = albumArtPath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * The same file on the box: the lists find and remove the files a delete names by equality,
     * whether or not the list was fetched again in between.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PhotoItem)) {
            return false;
        }
        PhotoItem other = (PhotoItem) o;
        return id == other.id && type == other.type && Objects.equals(name, other.name) && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type, name, path);
    }

    // The names the play-control screens read these fields under.
    public String getFileName() { return name; }

    public String getFormat() { return path; }

    // The names the phone's media-store query (MediaLibrary) sets these fields under.
    public void setTitle(String title) { name = title; }

    public void setMediaType(byte mediaType) { type = mediaType; }

    public void setId(long id) { this.id = (int) id; }

    public void setAlbumId(long albumId) { modifyTime = albumId; }

    /** Photos have no duration: the media store's 0 is not kept. */
    public void setDuration(int duration) { }

    public void setExtra(byte[] extra) { data = extra; }
}
