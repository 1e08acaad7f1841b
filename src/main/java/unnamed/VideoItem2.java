package unnamed;

import java.util.Objects;

/**
 * A video file on the box, as its video list (event 306) gives it; the fields of EntryTable.
 */
public class VideoItem2 {
    private int id;
    private String name;
    private long size;
    private String path;
    private String thumbPath;
    private byte type;
    private String albumArtPath;
    private long createTime;
    private long modifyTime;
    private long duration;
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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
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
        if (!(o instanceof VideoItem2)) {
            return false;
        }
        VideoItem2 other = (VideoItem2) o;
        return id == other.id && type == other.type && Objects.equals(name, other.name) && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type, name, path);
    }

    // The names the play-control screens read these fields under.
    public String getArtist() { return thumbPath; }

    public String getPlaylist() { return thumbPath; }

    public String getAlbum() { return albumArtPath; }

    public String getPageKey() { return albumArtPath; }

    public byte getMediaType() { return type; }

    public long getModifiedTime() { return modifyTime; }

    public long getTimestamp() { return modifyTime; }

    public long getBitrate() { return createTime; }

    public long getMediaId() { return createTime; }

    public int getFileId() { return id; }

    public int getSubIndex() { return id; }

    public byte[] getUrl() { return data; }

    public byte[] getImage() { return data; }

    // The names the playlist screens (AddVideoToPlaylistFragment) read these fields under.
    public String getTitle() { return name; }

    public String getMimeType() { return path; }

    public String getFilePath() { return path; }

    public String getFolder() { return thumbPath; }

    public long getDateAdded() { return createTime; }

    public long getDateModified() { return modifyTime; }

    // The names the phone's media-store query (MediaLibrary) sets these fields under.
    public void setTitle(String title) { name = title; }

    public void setMediaType(byte mediaType) { type = mediaType; }

    public void setId(long id) { this.id = (int) id; }

    public void setMediaId(int mediaId) { createTime = mediaId; }

    public void setAlbumId(long albumId) { modifyTime = albumId; }

    public void setExtra(byte[] extra) { data = extra; }
}
